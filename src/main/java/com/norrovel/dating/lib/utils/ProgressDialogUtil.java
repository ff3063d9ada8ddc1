/*
 * Each call builds a new CustomProgressDialog for the given context.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;

import com.norrovel.dating.lib.dialog.CustomProgressDialog;

public class ProgressDialogUtil {
    public static CustomProgressDialog getCustomProgressDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}
