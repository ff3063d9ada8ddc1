/*
 * Shows toasts of text or string resources, on the application context when none is given; every
 * overload ends in Toast.makeText.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.widget.Toast;

import com.norrovel.dating.lib.app.App;

public class ToastUtils {
    /**
     * Levels for the three-argument overload; any value other than TOAST_LEVEL_SUCCESS gives a
     * short toast.
     */
    public static final int TOAST_LEVEL_NORMAL = 0;
    public static final int TOAST_LEVEL_SUCCESS = 1;

    public static void textToast(int resId) {
        textToast(App.getInstance(), resId);
    }

    public static void textToast(String text) {
        textToast(App.getInstance(), text);
    }

    /**
     * Resolved to text here so it goes through the string overload.
     */
    public static void textToast(Context context, int resId) {
        textToast(context, context.getString(resId));
    }

    /**
     * A success toast stays longer.
     */
    public static void textToast(Context context, int resId, int level) {
        Toast.makeText(context, resId, level == TOAST_LEVEL_SUCCESS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void textToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
