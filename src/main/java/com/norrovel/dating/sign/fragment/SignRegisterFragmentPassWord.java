/*
 * Runs the password step of registration: it limits what can be typed, enables Continue from six
 * characters, and on Next validates and stores the password. initUI sets a masked input, a filter
 * that drops a lone typed space, and a length cap of register_password_limit. The watcher shows
 * iv_see only while text exists. bt_nextClick runs checkPassword, then either shows and logs the
 * error or saves the password to mRegisterBean and calls callBack.OnContinueClick.
 */
package com.norrovel.dating.sign.fragment;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.sign.R;

import java.util.HashMap;
import java.util.Map;

public class SignRegisterFragmentPassWord extends BaseSignRegisterFragment {

    @Override
    protected void initUI() {
        showTip(R.string.tip_create_password);
        setCanContinue(false);
        // 初始化界面
        tv_title.setText(R.string.title_set_password);
        et_input.setHint(R.string.Password);
        et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one space is blocked; pasted text containing
                // spaces passes this filter.
                if (" ".contentEquals(source)) { // 注册密码不能有空格
                    return "";
                }
                return null;
            }
        };
        int passwordMaxLen = ViewUtils.getInteger(R.integer.register_password_limit);
        // The custom filter runs first and the LengthFilter second, so the cap applies to whatever
        // the space filter lets through.
        et_input.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(passwordMaxLen)});
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence inputChar, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tmpInput = editable.toString();
                if (TextUtils.isEmpty(tmpInput)) {
                    iv_see.setVisibility(View.GONE);
                } else {
                    iv_see.setVisibility(View.VISIBLE);
                }
                // The six here matches the too-short branch of checkPassword. A five-character
                // password keeps Continue disabled, so its error message is not reached by
                // clicking.
                setCanContinue(tmpInput.length() >= 6);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && et_input != null && TextUtils.isEmpty(et_input.getText())) {
            et_input.requestFocus();
            ScreenUtils.showSoftKeyboard(mContext);
        }
    }

    /**
     * 判断注册的密码格式
     */
    protected String checkPassword(String password) {
        // passwordFormat alone decides validity; the branches below only choose which message
        // explains a refusal.
        if (StringUtils.passwordFormat(password)) {
            return "";
        }
        if (password.length() == 0) {
            return ViewUtils.getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.Password));
        } else if (password.length() < 6) {
            return ViewUtils.getString(R.string.tips_password_less);
        } else if (password.length() > ViewUtils.getInteger(R.integer.register_password_limit)) {
            return ViewUtils.getString(R.string.tips_password_too_long);
        } else {
            return ViewUtils.getString(R.string.tips_password_blank);
        }
    }

    @Override
    protected void bt_nextClick() {
        String password = et_input.getText().toString();
        String errorReason = checkPassword(password);
        if (errorReason.length() > 0) {
            showError(errorReason);
            Map<String, String> mapEvent = new HashMap<>();
            mapEvent.put("Register_Second_Password_Error", errorReason);
            AnalyticsHelper.logEvent("Register_Failure_Error", mapEvent);
        } else {
            // The check ran on the untrimmed text, but the stored value is trimmed, so leading or
            // trailing spaces never reach mRegisterBean.
            mRegisterBean.setPassword(et_input.getText().toString().trim());// 过滤首尾空格
            AnalyticsHelper.logEvent("Regsiter_Second_Password_Successful");
            callBack.OnContinueClick();
        }
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        // The timed stay event starts when the step is shown and ends when it is hidden.
        if (isVisible) {
            AnalyticsHelper.logEvent("Sign_Up_Second_Password_Stay_Time", true);
        } else {
            AnalyticsHelper.endTimedEvent("Sign_Up_Second_Password_Stay_Time");
        }
    }

    @Override
    public void showError(String errorReason) {
        super.showError(errorReason);
    }

    @Override
    protected void tv_other_click() {
        super.tv_other_click();
    }

    @Override
    public void backPress() {
        super.backPress();
    }
}
