package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A like button showing the like count; selected while the user likes the item.
 */
public class LikeView extends AppCompatTextView {
    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Swells the button briefly as a new like is given.
     */
    public void doAnimationLike() {
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }
}
