/*
 * Supplies the rows of a gender choice list, one per key/label entry taken from the mustache
 * gender cache when the adapter is built. Each row shows an icon chosen by whether the key tests
 * as male, female or couple, plus the label, and is drawn highlighted when its key equals the
 * remembered selection. Tapping a row stores its key as the selection and passes the key to the
 * registered listener. The adapter does not refresh itself on a tap, so highlights on the rows
 * change when the list next binds them.
 */
package com.norrovel.dating.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.sign.R;

import java.util.List;
import java.util.Map;

public class GenderAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map.Entry<String, String>> mGenderList;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener onItemClickListener;
    /**
     * Key of the chosen entry; the constructor replaces it, and getView calls equals on it, so it
     * must not be null.
     */
    private String selectedGender = "";

    /**
     * Taken from the MustacheManager singleton when the adapter is created; it supplies both the
     * entry list and the male, female and couple tests.
     */
    private MustacheManager.MustacheGender gender = MustacheManager.getInstance().getGender();

    public interface OnItemClickListener {
        void onItemClick(String gender);
    }

    public GenderAdapter(Context context, String selectedGender) {
        mContext = context;
        this.selectedGender = selectedGender;
        // getCount, getItem and getView all index into this list, so its order is the row order.
        mGenderList = gender.getCacheDataList();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mGenderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGenderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same entry only while the list order
        // holds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A new row is inflated once and its child views are cached in the tag; recycled rows read
        // that cache instead of searching the layout again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.item_sign_gender, null);
            viewHolder.lnlGender = (ViewGroup) ViewUtils.findViewById(view, R.id.lnlGender);
            viewHolder.ivOption = (ImageView) ViewUtils.findViewById(view, R.id.ivOption);
            viewHolder.tvOption = (TextView) ViewUtils.findViewById(view, R.id.tvOption);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final Map.Entry<String, String> entry = mGenderList.get(position);
        // A fresh listener is set on every bind, so a recycled row reports the entry it shows now
        // and not the one it showed before.
        viewHolder.lnlGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedGender = entry.getKey();
                // A listener must be set through setOnItemClickListener before any row can be
                // tapped.
                onItemClickListener.onItemClick(entry.getKey());
            }
        });

        // A key that matches none of the three tests leaves whatever image the view already had,
        // which on a recycled row is the previous entry's icon.
        if (gender.isMale(entry.getKey())) {
            viewHolder.ivOption.setImageResource(R.drawable.register_male_normal);
        } else if(gender.isFemale(entry.getKey())){
            viewHolder.ivOption.setImageResource(R.drawable.register_female_normal);
        }else if(gender.isCouple(entry.getKey())){
            viewHolder.ivOption.setImageResource(R.drawable.register_couple_normal);
        }
        viewHolder.tvOption.setText(entry.getValue());
        // setSelected sets the icon again, so for the selected key the normal icon chosen above is
        // replaced by the clicked one.
        if (selectedGender.equals(entry.getKey())) {
            setSelected(viewHolder, entry.getKey(), true);
        } else {
            setSelected(viewHolder, entry.getKey(), false);
        }
        return view;
    }

    /**
     * Picks the clicked or normal drawable for the key's gender, and colors the label with the
     * theme color when selected or the hint color otherwise.
     */
    private void setSelected(ViewHolder viewHolder, String sexualKey, boolean selected) {
        if (selected) {
            if (gender.isMale(sexualKey)) {
                viewHolder.ivOption.setImageResource(R.drawable.register_male_clicked);
            } else if(gender.isFemale(sexualKey)){
                viewHolder.ivOption.setImageResource(R.drawable.register_female_clicked);
            }else if(gender.isCouple(sexualKey)){
                viewHolder.ivOption.setImageResource(R.drawable.register_couple_clicked);
            }
            viewHolder.tvOption.setTextColor(ViewUtils.getColor(R.color.text_theme));
        } else {
            if (gender.isMale(sexualKey)) {
                viewHolder.ivOption.setImageResource(R.drawable.register_male_normal);
            } else if(gender.isFemale(sexualKey)){
                viewHolder.ivOption.setImageResource(R.drawable.register_female_normal);
            }else if(gender.isCouple(sexualKey)){
                viewHolder.ivOption.setImageResource(R.drawable.register_couple_normal);
            }
            viewHolder.tvOption.setTextColor(ViewUtils.getColor(R.color.text_hint_default_color));
        }
    }

    class ViewHolder {
        public ViewGroup lnlGender;
        public ImageView ivOption;
        public TextView tvOption;
    }
}
