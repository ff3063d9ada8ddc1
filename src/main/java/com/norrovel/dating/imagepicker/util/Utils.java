package com.norrovel.dating.imagepicker.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes of the picker's grid.
 */
public class Utils {
    /** Columns of the picture grids. */
    public static final int GRID_COLUMNS = 3;

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The side of a grid cell: the screen width shared by the columns.
     */
    public static int getImageItemWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels / GRID_COLUMNS;
    }
}
