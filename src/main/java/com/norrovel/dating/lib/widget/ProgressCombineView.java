/*
 * Shows a centred spinner on its frame while loading and hides the whole view when the content is
 * ready; isLoading reports which of the two calls came last.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A cover that shows a spinner while something loads, and steps aside for the content.
 */
public class ProgressCombineView extends FrameLayout {
    private final ProgressBar mProgressBar;
    private boolean mLoading;

    public ProgressCombineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context);
        // Hidden until showLoading, so a freshly inflated view shows no spinner.
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        mLoading = true;
        setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        mLoading = false;
        // Only the frame is hidden; the spinner stays visible for the next showLoading.
        setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return mLoading;
    }
}
