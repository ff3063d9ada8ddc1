/*
 * Measuring and layout share one walk, place, which breaks the children into rows by their
 * measured sizes and, during layout, also positions them. onMeasure measures every child first, so
 * place sees current sizes; onLayout then repeats the same walk with the real width.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.lib.utils.ScreenUtils;

/**
 * Lays its children out left to right, starting a new row where one no longer fits.
 */
public class FlowLayout extends ViewGroup {
    private final int mSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 8 dp gap is used both between children in a row and between rows.
        mSpacing = ScreenUtils.dip2px(context, 8);
    }

    /**
     * A child added without layout params gets wrap_content ones.
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params != null ? params : generateDefaultLayoutParams());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every child fits on one row.
        int rowWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : width - getPaddingLeft() - getPaddingRight();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = place(rowWidth, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the children row by row (laying them out when asked) and returns the rows' height.
     */
    private int place(int rowWidth, boolean layout) {
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // x > 0 keeps a child wider than the row from leaving an empty row behind: it takes a
            // row of its own. Example: row width 200, widths 120 and 90, spacing 8: x is 128 after
            // the first, 128 + 90 > 200, so the second wraps.
            if (x > 0 && x + w > rowWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // The last row's height is added without a trailing gap.
        return y + rowHeight;
    }
}
