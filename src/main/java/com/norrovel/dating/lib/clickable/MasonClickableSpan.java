/*
 * Styles and handles one clickable stretch of text. The text is drawn in the given colour, with or
 * without an underline, and a tap goes to the listener.
 */
package com.norrovel.dating.lib.clickable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text, in the given colour, underlined or not.
 */
public class MasonClickableSpan extends ClickableSpan {
    private final int mColor;
    private final boolean isUnderline;
    private final OnClickListener mListener;

    public interface OnClickListener {
        void onClick(View widget);
    }

    public MasonClickableSpan(int color, boolean underline, OnClickListener listener) {
        this.mColor = color;
        this.isUnderline = underline;
        this.mListener = listener;
    }

    /**
     * Does nothing when no listener was given.
     */
    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }

    /**
     * The framework calls this when it draws the span. It replaces the default link colour and
     * underline with the values from the constructor.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(isUnderline);
    }
}
