/*
 * A spinner dialog in the alert style that a touch outside it does not close.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;

import com.norrovel.dating.lib.R;

/**
 * A spinner shown while a request runs.
 */
public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        setContentView(R.layout.dialog_custom_progress);
        setCanceledOnTouchOutside(false);
    }
}
