/*
 * Holds one tab: its title, icon and fragment page. All three are set once in the constructor and
 * only read after that.
 */
package com.norrovel.dating.lib.bean;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/**
 * One tab of a tabbed page: its title, icon and page.
 */
public class IndicatorTabBean {
    private final String title;
    private final Drawable titleIcon;
    private final Fragment pageFragment;

    public IndicatorTabBean(String title, Drawable titleIcon, Fragment pageFragment) {
        this.title = title;
        this.titleIcon = titleIcon;
        this.pageFragment = pageFragment;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getTitleIcon() {
        return titleIcon;
    }

    public Fragment getPageFragment() {
        return pageFragment;
    }
}
