/*
 * STAND-IN for com.shizhefei:ViewPagerIndicator (tab indicator library, not served by a registry
 * here). Only the members the app calls.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tabs of equal width side by side.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {
    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getItemView(int item) {
        return item >= 0 && item < getChildCount() ? getChildAt(item) : null;
    }
}
