/*
 * STAND-IN for the com.am.utility view helpers (maker unknown, not served by any registry).
 */
package com.am.utility.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewUtil {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
