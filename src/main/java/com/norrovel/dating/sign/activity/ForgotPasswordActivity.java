/*
 * Sends a password reset request for a typed address. A blank address is refused on the spot with
 * an inline error, and otherwise RestClient.forgotPassword is queued. Success toasts and closes
 * the screen, a server error shows inline under the field and leaves the screen open, and a
 * network failure toasts a generic message. The layout and views come from the binding
 * annotations.
 */
package com.norrovel.dating.sign.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.EmailAutoCompleteTextView;
import com.norrovel.dating.sign.R;

import retrofit2.Call;

/**
 * Asks the server to send a password reset e-mail to the address of an account.
 */
@BindLayoutById(layoutId = "activity_forgot_password")
public class ForgotPasswordActivity extends ToolbarActivity {
    @BindViewById
    private EmailAutoCompleteTextView et_email;
    @BindViewById
    private TextView tv_error;

    @Override
    protected void initTopBar() {
        // The toolbar's own title is blanked so that only the centered title shows.
        mToolbar.setTitle("");
        setCenterTitle(R.string.title_forgot_password);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initUI() {
        et_email.setCanAutoComplete(true);
    }

    @OnClickEvent(ids = {"bt_send"})
    public void onSendClick(View v) {
        // Trimmed, so an address of only spaces counts as empty and never reaches the server.
        String email = et_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showError(getString(R.string.tips_email_request));
            return;
        }
        // Hides an earlier error before the request; INVISIBLE keeps the view's space, so the
        // layout does not shift.
        tv_error.setVisibility(View.INVISIBLE);
        RestClient.forgotPassword(email).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean result) {
                ToastUtils.textToast(R.string.tips_reset_password_sent);
                finish();
            }

            @Override
            public void onError(BaseBean error) {
                // The server's own message goes into the inline error, and the screen stays open
                // for another try.
                showError(error.getErrmsg());
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                // The base callback's handling runs first, then the generic toast.
                super.onFailure(call, t);
                ToastUtils.textToast(R.string.request_failed);
            }
        });
    }

    private void showError(String error) {
        tv_error.setText(error);
        tv_error.setVisibility(View.VISIBLE);
    }
}
