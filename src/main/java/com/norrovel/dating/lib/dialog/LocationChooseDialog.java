package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.manager.LocationDialogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses a place from the bundled places: a country, then one of its states, then one of its
 * cities, which is reported.
 */
public class LocationChooseDialog extends Dialog implements AdapterView.OnItemClickListener {
    /** Countries whose addresses carry a zip code. */
    private static final List<String> ZIP_CODE_COUNTRIES = Arrays.asList("US", "CA", "GB", "AU", "DE", "FR");

    private final List<LocationBean> mPlaces;
    private final LocationDialogManager.LocationDialogChooseItem mChooseItem;
    private final ListView mListView;
    /** One place of each entry listed now. */
    private final List<LocationBean> mItems = new ArrayList<>();
    private String mCountry;
    private String mState;

    /**
     * @param country the country whose states are offered, or null to start from the countries
     */
    public LocationChooseDialog(Context context, List<LocationBean> places, String country,
                                LocationDialogManager.LocationDialogChooseItem chooseItem) {
        super(context);
        mPlaces = places;
        mCountry = country;
        mChooseItem = chooseItem;
        setTitle(R.string.title_choose_location);
        mListView = new ListView(context);
        mListView.setOnItemClickListener(this);
        setContentView(mListView);
        showItems();
    }

    public static boolean isHasZipCode(String countryCode) {
        return ZIP_CODE_COUNTRIES.contains(countryCode);
    }

    /**
     * Lists the countries, the states of the chosen country, or the cities of the chosen state.
     */
    private void showItems() {
        mItems.clear();
        List<String> labels = new ArrayList<>();
        for (LocationBean place : mPlaces) {
            String label = mCountry == null ? place.getCountry_name()
                    : !mCountry.equals(place.getCountry()) ? null
                    : mState == null ? place.getState_name()
                    : mState.equals(place.getState()) ? place.getCity_name() : null;
            if (label != null && !labels.contains(label)) {
                labels.add(label);
                mItems.add(place);
            }
        }
        mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocationBean place = mItems.get(position);
        if (mCountry == null) {
            mCountry = place.getCountry();
        } else if (mState == null) {
            mState = place.getState();
        } else {
            dismiss();
            mChooseItem.chooseItem(place);
            return;
        }
        showItems();
    }
}
