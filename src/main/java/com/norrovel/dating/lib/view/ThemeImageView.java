/*
 * Tints its image with the theme colour as it is built from layout attributes.
 */
package com.norrovel.dating.lib.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.utils.ViewUtils;

/**
 * An image drawn in the theme colour.
 */
public class ThemeImageView extends AppCompatImageView {
    public ThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The filter is set once here; a later setColorFilter call replaces it.
        setColorFilter(ViewUtils.getColor(R.color.color_theme));
    }
}
