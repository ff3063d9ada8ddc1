/*
 * Builds a full-width popup holding one padded text in white on the theme colour, and closes it
 * itself two seconds after showAsDropDown.
 */
package com.norrovel.dating.lib.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;

/**
 * A message bar shown under a view for two seconds.
 */
public class SnackTopPopup extends PopupWindow {
    private static final long SHOW_MILLIS = 2000;

    public SnackTopPopup(Activity activity, String message) {
        // Match-parent width and wrap-content height, so the bar spans the width and is as tall as
        // the text.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView text = new TextView(activity);
        int padding = ScreenUtils.dip2px(activity, 12);
        text.setPadding(padding, padding, padding, padding);
        text.setText(message);
        text.setTextColor(ViewUtils.getColor(R.color.white));
        text.setBackgroundColor(ViewUtils.getColor(R.color.color_theme));
        setContentView(text);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // The timer is posted on the content view, so it runs on the UI thread; only the
        // one-argument showAsDropDown starts it, and other show calls leave the popup open.
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_MILLIS);
    }
}
