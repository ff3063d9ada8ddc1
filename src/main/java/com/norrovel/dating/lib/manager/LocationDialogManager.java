package com.norrovel.dating.lib.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.dialog.LocationChooseDialog;
import com.norrovel.dating.lib.http.RestClient;

import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Finds the user's place, by the choice dialog or by a GPS fix that the backend names, and reports
 * it to the chooser.
 */
public class LocationDialogManager {
    public interface LocationDialogChooseItem {
        void chooseItem(LocationBean locationBean);
    }

    interface Api {
        /** The known place at a GPS position. */
        @GET("location/gps")
        Call<LocationBean> getPlace(@Query("gps_latitude") String latitude, @Query("gps_longitude") String longitude);
    }

    private final Activity mActivity;
    private final LocationDialogChooseItem mChooseItem;
    /** The country of the last place reported. */
    private String mCountry;

    public LocationDialogManager(Activity activity, LocationDialogChooseItem chooseItem) {
        mActivity = activity;
        mChooseItem = chooseItem;
    }

    /**
     * Opens the choice dialog; with limitCountry it offers only the states of the country found
     * before.
     */
    public LocationChooseDialog selectLocation(boolean cancelable, boolean canceledOnTouchOutside, boolean limitCountry) {
        List<LocationBean> places = Arrays.asList(new Gson().fromJson(
                new InputStreamReader(mActivity.getResources().openRawResource(R.raw.places)), LocationBean[].class));
        LocationChooseDialog dialog = new LocationChooseDialog(mActivity, places, limitCountry ? mCountry : null,
                new LocationDialogChooseItem() {
                    @Override
                    public void chooseItem(LocationBean locationBean) {
                        report(locationBean);
                    }
                });
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /**
     * Takes one GPS fix and asks the backend which place it is; without a fix or a known place,
     * the choice dialog opens instead.
     */
    public void selectLocationByGPS() {
        new LocationCustomManager().getGPS(new LocationCustomManager.onLocationCustomManagerInterface() {
            @Override
            public void onLocationCustomManagerCallBack(int resultCode, LocationBean location) {
                if (location == null) {
                    selectLocation(true, false, false);
                    return;
                }
                RestClient.create(Api.class).getPlace(location.getGps_latitude(), location.getGps_longitude())
                        .enqueue(new Callback<LocationBean>() {
                            @Override
                            public void onResponse(Call<LocationBean> call, Response<LocationBean> response) {
                                if (mActivity.isFinishing()) {
                                    return;
                                }
                                LocationBean place = response.body();
                                if (place != null && !TextUtils.isEmpty(place.getCountry())) {
                                    report(place);
                                } else {
                                    selectLocation(true, false, false);
                                }
                            }

                            @Override
                            public void onFailure(Call<LocationBean> call, Throwable t) {
                                if (!mActivity.isFinishing()) {
                                    selectLocation(true, false, false);
                                }
                            }
                        });
            }
        });
    }

    private void report(LocationBean place) {
        mCountry = place.getCountry();
        mChooseItem.chooseItem(place);
    }
}
