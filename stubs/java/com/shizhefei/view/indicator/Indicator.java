/*
 * STAND-IN for com.shizhefei:ViewPagerIndicator (tab indicator library, not served by a registry
 * here). Only the members the app calls.
 */
package com.shizhefei.view.indicator;

import android.view.View;

/**
 * A row of tab views.
 */
public interface Indicator {
    /**
     * The tab view at this position, or null.
     */
    View getItemView(int item);
}
