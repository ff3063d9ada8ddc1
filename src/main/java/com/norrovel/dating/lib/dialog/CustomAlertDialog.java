/*
 * Wraps a Dialog built from a layout into a chained alert. builder must run first, because it
 * creates the dialog and finds the views. Any setter or show called before it fails on a null
 * field. setTitle makes the title visible. Each button becomes visible only once it is set, and a
 * tap closes the dialog before calling that button's listener.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * An alert with a title, a message and up to two buttons; each button closes it.
 * Call {@link #builder()} first.
 */
public class CustomAlertDialog {
    private final Context mContext;
    private Dialog mDialog;
    private TextView tvTitle;
    private TextView tvMsg;
    private TextView btnPos;
    private TextView btnNeg;

    public CustomAlertDialog(Context context) {
        this.mContext = context;
    }

    public CustomAlertDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_alert_dialog, null);
        tvTitle = view.findViewById(R.id.tvAlertTitle);
        tvMsg = view.findViewById(R.id.tvAlertMsg);
        btnPos = view.findViewById(R.id.btnAlertPos);
        btnNeg = view.findViewById(R.id.btnAlertNeg);
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(view);
        return this;
    }

    public CustomAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Looks up the string from the resource id with the context given to the constructor, then
     * sets the title as text.
     */
    public CustomAlertDialog setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    public CustomAlertDialog setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setMsg(int resId) {
        return setMsg(mContext.getString(resId));
    }

    public CustomAlertDialog setMsg(String msg) {
        tvMsg.setText(msg);
        return this;
    }

    public CustomAlertDialog setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(btnPos, textId, listener);
        return this;
    }

    public CustomAlertDialog setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(btnNeg, textId, listener);
        return this;
    }

    /**
     * Shared by both buttons. The text comes from a resource id, and a null listener only closes
     * the dialog.
     */
    private void setButton(TextView button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        mDialog.show();
    }
}
