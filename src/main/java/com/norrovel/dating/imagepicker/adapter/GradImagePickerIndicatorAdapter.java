/*
 * Supplies tab views and page fragments to an IndicatorViewPager from one list of
 * IndicatorTabBean. Each bean holds a tab's title, icon and fragment, so index i in the list is
 * both tab i and page i. A null list gives a count of 0.
 */
package com.norrovel.dating.imagepicker.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.imagepicker.R;
import com.norrovel.dating.lib.bean.IndicatorTabBean;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

public class GradImagePickerIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    protected LayoutInflater layoutInflater;
    private List<IndicatorTabBean> indicatorTabBeanList;

    public GradImagePickerIndicatorAdapter(Context context, FragmentManager fragmentManager,List<IndicatorTabBean> indicatorTabBeanList) {
        super(fragmentManager);
        this.indicatorTabBeanList = indicatorTabBeanList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return indicatorTabBeanList == null ? 0 :indicatorTabBeanList.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // Tab views are reused, and a new one is inflated only when no view is offered.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.custom_image_picker_tablayout_indicator, container, false);
        }
        TextView mIndicatorTitle = convertView.findViewById(R.id.tvTitleIndicator);
        ImageView mIndicatorIcon = convertView.findViewById(R.id.imgTopIndicator);

        IndicatorTabBean indicatorTabBean=indicatorTabBeanList.get(position);
        // A null bean leaves whatever title and icon the reused view already held.
        if (indicatorTabBean != null) {
            mIndicatorTitle.setText(indicatorTabBean.getTitle());
            mIndicatorIcon.setImageDrawable(indicatorTabBean.getTitleIcon());
        }
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // Returns null for a null list; otherwise the bean at this position must exist.
        if (indicatorTabBeanList == null){
            return null;
        }
        return indicatorTabBeanList.get(position).getPageFragment();
    }
}
