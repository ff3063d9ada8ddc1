package com.norrovel.dating.lib.utils;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.norrovel.dating.lib.app.App;

/**
 * Resources of the app, and small view helpers.
 */
public class ViewUtils {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    public static String getString(int resId) {
        return App.getInstance().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return App.getInstance().getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(App.getInstance(), resId);
    }

    public static boolean getBoolean(int resId) {
        return App.getInstance().getResources().getBoolean(resId);
    }

    public static int getInteger(int resId) {
        return App.getInstance().getResources().getInteger(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(App.getInstance(), resId);
    }

    /**
     * True for a click that follows the previous one within half a second.
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * The view with this id under the parent, or null.
     */
    public static View findViewById(View parent, int id) {
        return parent == null ? null : parent.findViewById(id);
    }
}
