package com.norrovel.dating.imagepicker.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norrovel.dating.imagepicker.adapter.GuidViewPagerAdapter;

/**
 * Tips on choosing a good photo: the guide pages, swiped through.
 */
public class GuidPhotoView extends FrameLayout {
    private final ViewPager mViewPager;

    public GuidPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(new GuidViewPagerAdapter(context));
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the guide again from its first page.
     */
    public void updateShowGuidView() {
        mViewPager.setCurrentItem(0, false);
    }
}
