/*
 * Builds and shows a modal notice about an invalid account with the given message text. builder
 * must run before show, because show does nothing while mDialog is null. Touching outside does not
 * close it. The OK button only dismisses it, while the feedback link opens the Feedback page with
 * an email-request flag and topic 1 and then dismisses it.
 */
package com.norrovel.dating.sign.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.sign.R;

public class AccountInvalidDialog {
    private Dialog mDialog;
    private final Activity mActivity;
    private String tipsStr;

    public AccountInvalidDialog(Activity context, String tipsStr) {
        this.mActivity = context;
        this.tipsStr = tipsStr;
    }

    public AccountInvalidDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(mActivity).inflate(R.layout.account_invalid_dialog, null);

        // 定义Dialog布局和参数
        mDialog = new Dialog(mActivity, com.norrovel.dating.lib.R.style.AlertDialogStyle);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);

        // 初始化控件
        TextView tvTitle = (TextView) ViewUtils.findViewById(view, R.id.tvTitle);
        tvTitle.setText(tipsStr);
        // The buttons are found on the dialog itself, which works because setContentView has
        // already attached the inflated layout.
        mDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.findViewById(R.id.send_feedback_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is opened only while the activity is still alive; otherwise the tap
                // does nothing and the dialog stays open.
                if (mActivity != null && !mActivity.isFinishing()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_email_requested", true);
                    bundle.putInt("feedback_topic", 1);
                    CorePageManager.getInstance().openPage(mActivity, "Feedback", bundle);
                    mDialog.dismiss();
                }
            }
        });

        return this;
    }

    public void show() {
        // Guards against show being called before builder and against showing the same dialog
        // twice.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
