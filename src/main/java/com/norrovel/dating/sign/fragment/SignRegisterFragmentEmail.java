/*
 * First sign-up step, collecting the email. A text watcher filters each change through
 * StringUtils.StringFilterNameSpace, enables next on any text and shows the clear icon for
 * non-blank text. Next runs local checks (empty, format, local part equal to the username). A
 * failing check shows and logs the error; an email equal to the one already stored continues at
 * once; anything else is checked on the server first. A server error with code "118" turns the
 * error text into a message with a tappable login phrase that opens the Login page with the typed
 * email. The pending request is kept so onDestroy can cancel it.
 */
package com.norrovel.dating.sign.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.Flog;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.http.HttpApiClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class SignRegisterFragmentEmail extends BaseSignRegisterFragment {
    /**
     * Holds the latest check request from checkEmailFromServer so onDestroy can cancel it.
     */
    private Call call;


    @Override
    protected void initUI() {
        // Next starts enabled; the text watcher updates it on the first change.
        showTip(R.string.tip_register_email);
        setCanContinue(true);
        tv_title.setText(R.string.what_is_your_email);

        et_input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        et_input.setCanAutoComplete(true);
        et_input.setHint(R.string.label_email);
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText re-enters this watcher; the loop stops once filtering leaves the text
                // unchanged, and the cursor is put at the end of the shorter text.
                String str = s.toString();
                String newStr = StringUtils.StringFilterNameSpace(str);
                if (!str.equals(newStr)) {
                    et_input.setText(newStr);
                    et_input.setSelection(newStr.length()); //setSelection()中参数不能大于文本长度
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String et_str = s.toString();
                // Next is enabled for any non-empty text, but the clear icon needs non-blank text,
                // so "  " enables next while the icon stays hidden.
                setCanContinue(!TextUtils.isEmpty(et_str));
                if (et_str.trim().length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                    if (clear_rl != null) {
                        clear_rl.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_clear.setVisibility(View.GONE);
                    if (clear_rl != null) {
                        clear_rl.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The email from FacebookBean is set after the watcher is added, so the button and clear
        // icon react to it.
        if(!TextUtils.isEmpty(FacebookBean.getInstance().getEmail())) {
            et_input.setText(FacebookBean.getInstance().getEmail());
        }
        // The keyboard opens only when the field is empty; a prefilled email keeps it hidden.
        if (et_input != null && TextUtils.isEmpty(et_input.getText())) {
            et_input.requestFocus();
            ScreenUtils.showSoftKeyboard(getActivity());
        } else {
            ScreenUtils.hideSoftKeyboardIfShow(getActivity());
        }
    }

    @Override
    protected void tv_other_click() {
        super.tv_other_click();
    }

    @Override
    public void backPress() {
        super.backPress();
    }

    /**
     * Uses Android's Patterns.EMAIL_ADDRESS; null is invalid.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    protected String checkEmail(String string_mail) {
        String errorMessage = "";
        if (TextUtils.isEmpty(string_mail)) {
            errorMessage = ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_email_address));
        } else {
            if (isValidEmail(string_mail)) {
                String name = string_mail.split("@")[0];
                String mUsername = mRegisterBean.getUsername();
                if (!TextUtils.isEmpty(mUsername) && !TextUtils.isEmpty(name) && mUsername.equals(name)) {
                    errorMessage = "Username and email address can't be the same.";
                } else {
                    errorMessage = "";
                }
            } else {
                errorMessage = ViewUtils.getString(R.string.tips_email_format_invalid);

            }
        }
        return errorMessage;
    }

    @Override
    public void showError(String errorMsg) {
        super.showError(errorMsg);
    }

    @Override
    protected void bt_nextClick() {
        final String email = et_input.getText().toString();
        String error = checkEmail(email);
        Runnable successRun = new Runnable() {
            @Override
            public void run() {
                mRegisterBean.setEmail(email);
                callBack.OnContinueClick();
                AnalyticsHelper.logEvent("Register_First_Email_Successful");
            }
        };
        // Local failures are shown and logged under the same event name as server errors, with no
        // request sent.
        if (error.length() > 0) {
            showError(error);

            Map<String, String> map = new HashMap<>();
            map.put("Register_First_Email_Error", error);
            AnalyticsHelper.logEvent("Register_Failure_Error", map);
        } else {
            // If the email equals the one already stored, for example on returning to this step
            // unchanged, the server check is skipped.
            if (!TextUtils.isEmpty(mRegisterBean.getEmail())&&mRegisterBean.getEmail().equals(email)) {
                successRun.run();
                return;
            }
            checkEmailFromServer(successRun);
        }
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        if (isVisible) {
            AnalyticsHelper.logEvent("Sign_Up_First_Email_Stay_Time", true);
        } else {
            AnalyticsHelper.endTimedEvent("Sign_Up_First_Email_Stay_Time");

        }
    }

    @Override
    public void onDestroy() {
        if(call!=null){
            call.cancel();
        }
        super.onDestroy();
    }

    /**
     * The progress dialog shown here is dismissed in onFinish.
     */
    private void checkEmailFromServer(final Runnable successRunnable) {
        progressDialog.show();
        call = HttpApiClient.checkEmail(et_input.getText().toString());
        call.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call,BaseBean baseBean) {
                successRunnable.run();
            }

            @Override
            public void onError(BaseBean baseBean) {
                Flog.d("ErrorMsg", "onError msg:" + baseBean.getErrmsg());
                String message = baseBean.getErrmsg();
                // The server message is shown first; for code "118" it is then replaced by the
                // resource text, which gets a login link.
                showError(baseBean.getErrmsg());
                if (baseBean.errcode.equals("118")) {
                    message = ViewUtils.getString(R.string.tips_email_already_exists);
                    tv_error.setText(R.string.tips_email_already_exists);
                    // The span is built from tv_error's current text, so this must follow the
                    // setText above.
                    initAgreement(tv_error, ViewUtils.getColor(R.color.text_theme));
                }
                Map<String, String> map = new HashMap<>();
                map.put("Register_First_Email_Error", message);
                AnalyticsHelper.logEvent("Register_Failure_Error", map);
            }

            @Override
            public void onFailure(Call call,Throwable t) {
                super.onFailure(call, t);
                showRequestFail();
            }

            @Override
            public void onFinish(Call call) {
                super.onFinish(call);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Builds an alert whose login button opens the Login page with the typed email as "username"
     * and finishes the activity; cancel only closes it.
     */
    private void showLoginDialog() {
        new CustomAlertDialog(mContext).builder()
                .setMsg("This Email already exists, please login instead.")
                .setPositiveButton(R.string.label_login, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("username", et_input.getText().toString());
                        openPage("Login", bundle);
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

    }


    /**
     * The login phrase must occur in the text: if indexOf returns -1, setSpan rejects the range.
     * LinkMovementMethod is what makes the span tappable.
     */
    private void initAgreement(TextView tvContent, int color) {
        String tipsText = tvContent.getText().toString();

        SpannableString spannableString = new SpannableString(tipsText);
        String logInText = ViewUtils.getString(R.string.tips_email_exists_log_in);

        spannableString.setSpan(new Clickable(loginClickListener, color), tipsText.indexOf(logInText), tipsText.indexOf(logInText) + logInText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(spannableString);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Acts only while the activity is alive and not finishing; it passes the typed email as
     * "username" to the Login page, then closes this activity.
     */
    protected View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Bundle bundle = new Bundle();
                bundle.putString("username", et_input.getText().toString());
                openPage("Login", bundle);
                getActivity().finish();
            }
        }
    };

    /**
     * Forwards taps to the given listener and draws the span underlined in the given color, with
     * no shadow.
     */
    public class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener l, int color) {
            mListener = l;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(color);
            ds.clearShadowLayer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
