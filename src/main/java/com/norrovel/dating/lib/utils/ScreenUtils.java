/*
 * Converts dp to pixels, reads screen and status bar sizes from the display metrics, and hides or
 * shows the soft keyboard.
 */
package com.norrovel.dating.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norrovel.dating.lib.app.App;

public class ScreenUtils {
    /**
     * Uses the application context, so it works without an Activity at hand.
     */
    public static int dpToPx(int dp) {
        return dip2px(App.getInstance(), dp);
    }

    public static int dip2px(Context context, float dp) {
        // The cast truncates: at density 1.5, 3 dp gives 4.5 and so 4 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // The status bar height is looked up by name among the platform's dimensions;
        // getIdentifier gives 0 when it is absent, and then 0 is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideSoftKeyboardIfShow(Activity activity) {
        if (activity == null) {
            return;
        }
        // Only the focused view's window token can close the keyboard; with no focus there is
        // nothing to hide.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than shows: if the keyboard is already open, this call can close it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
