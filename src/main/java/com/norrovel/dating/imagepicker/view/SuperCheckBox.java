package com.norrovel.dating.imagepicker.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The check box of a grid cell; it shows while the picture is not picked.
 */
public class SuperCheckBox extends AppCompatCheckBox {
    public SuperCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
