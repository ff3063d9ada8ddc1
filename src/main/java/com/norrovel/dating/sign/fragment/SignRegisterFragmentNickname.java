/*
 * Runs the nickname step of registration: it filters and cleans typed text, checks the name
 * locally, then asks the server before moving on. initUI installs an InputFilter and a TextWatcher
 * on et_input, then prefills the name from FacebookBean, so that text also passes through both. On
 * Next, checkUserName decides locally; a name already stored in mRegisterBean skips the server,
 * and any other name goes through checkNicknameFromServer. Only a successful path stores the
 * nickname and calls callBack.OnContinueClick. The pending request is kept in call so that
 * onDestroy can cancel it.
 */
package com.norrovel.dating.sign.fragment;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.http.HttpApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

public class SignRegisterFragmentNickname extends BaseSignRegisterFragment {

    @Override
    protected void initUI() {
        tv_title.setText(R.string.please_choose_a_username);

        // Continue starts disabled, and the TextWatcher's afterTextChanged turns it on once any
        // text is present.
        setCanContinue(false);

        et_input.setHint(R.string.hit_choose_a_username);
        et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        final int userNameMaxLen = ViewUtils.getInteger(R.integer.register_user_name_limit);

        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!TextUtils.isEmpty(source)) {
                    // The character class covers ASCII punctuation and full-width punctuation. Any
                    // insertion that contains even one of these characters is dropped whole.
                    String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcher = pattern.matcher(source.toString());
                    // 过滤特殊字符和空格
                    if (matcher.find() || " ".contentEquals(source)) {
                        return "";
                    }
                    // When the edit ends at or past userNameMaxLen, the insertion is only cut to
                    // userNameMaxLen characters.
                    if (dend >= userNameMaxLen) {
                        if (source.length() >= userNameMaxLen) {
                            return source.toString().substring(0, userNameMaxLen);
                        } else {
                            return source.toString().substring(0, source.length());
                        }
                    }
                    // Returning null keeps the source unchanged, so the LengthFilter that runs
                    // next still caps the total length.
                    return null;
                } else {
                    // An empty source is a deletion, and returning "" keeps that deletion as it
                    // is.
                    return "";
                }
            }
        };

        // Filters run in array order, so the LengthFilter sees what the custom filter returned.
        // For example, with a limit of 20, a 25-character paste at the end is cut to 20 first and
        // then trimmed to whatever room is left.
        et_input.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(userNameMaxLen)});

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence chars, int start, int lengthBefore, int lengthAfter) {
                String name = chars.toString();
                if (clear_rl != null) {
                    clear_rl.setVisibility(TextUtils.isEmpty(name) ? View.INVISIBLE : View.VISIBLE);
                }
                iv_clear.setVisibility(TextUtils.isEmpty(name) ? View.INVISIBLE : View.VISIBLE);
                String formatS = StringUtils.StringFilterNameSpace(name);
                // setText fires onTextChanged again. On that second pass the text already equals
                // its filtered form, so the update stops there instead of looping. The cursor is
                // then put back at the end.
                if (!name.equals(formatS)) {
                    et_input.setText(formatS);
                    et_input.setSelection(formatS.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Any non-empty text enables Continue; length and format are judged only later by
                // checkUserName on click.
                setCanContinue(!TextUtils.isEmpty(s));
            }
        });
        // 预设Facebook昵称
        if (!TextUtils.isEmpty(FacebookBean.getInstance().getName())) {
            et_input.setText(FacebookBean.getInstance().getName());
            Editable text = et_input.getText();
            if (!TextUtils.isEmpty(text)) {
                et_input.setSelection(text.length());
            }
        }
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        // isVisible comes from the base class; the timed stay event starts on show and ends on
        // hide.
        if (isVisible) {
            AnalyticsHelper.logEvent("Sign_Up_Third_Name_Stay_Time", true);
        } else {
            AnalyticsHelper.endTimedEvent("Sign_Up_Third_Name_Stay_Time");
        }
    }


    @Override
    protected void bt_nextClick() {
        final String username = et_input.getText().toString();
        final String errorReason = checkUserName(username);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The nickname is written to mRegisterBean only on success, which makes it the
                // marker for a name that has already been accepted.
                mRegisterBean.setNickname(username);
                callBack.OnContinueClick();
                AnalyticsHelper.logEvent("Register_Third_Name_Successful");

            }
        };
        // An empty result from checkUserName means the name is valid; any other text is both shown
        // and logged.
        if (errorReason.length() > 0) {
            showError(errorReason);
            Map<String, String> mapEvent = new HashMap<>();
            mapEvent.put("Register_Third_Name_Error", errorReason);
            AnalyticsHelper.logEvent("Register_Failure_Error", mapEvent);
        } else {
            // Coming back to this step with the same accepted name skips a second server round
            // trip.
            if (!TextUtils.isEmpty(mRegisterBean.getNickname()) && mRegisterBean.getNickname().equals(username)) {
                runnable.run();
            } else {
                checkNicknameFromServer(runnable);
            }
        }
    }

    @Override
    protected void tv_other_click() {
        super.tv_other_click();
    }

    @Override
    public void showError(String errorReason) {
        super.showError(errorReason);
    }

    @Override
    public void backPress() {
        super.backPress();
    }


    /**
     * 校验昵称，返回错误提示，无错误时返回空字符串
     */
    protected String checkUserName(String nickname) {
        // Returns an error text for an empty name, one shorter than
        // profile_user_name_less_than_length or one that usernameFormat refuses, and "" otherwise.
        if (TextUtils.isEmpty(nickname)
                || !StringUtils.usernameFormat(nickname)
                || nickname.length() < ViewUtils.getInteger(R.integer.profile_user_name_less_than_length)) {

            // The branches are tested in order: empty, then too short, then format. A name that is
            // both short and badly formatted therefore reports the length message.
            if (TextUtils.isEmpty(nickname)) {
                return ViewUtils
                        .getString(R.string.tips_item_is_requested, ViewUtils.getString(R.string.label_nickname));
            } else if (nickname.length() < ViewUtils.getInteger(R.integer.profile_user_name_less_than_length)) {
                return ViewUtils.getString(R.string.tips_nickname_Less);
            } else {
                return ViewUtils.getString(R.string.tips_nickname_format);
            }
        }
        return "";
    }

    /**
     * The field holds the latest nickname request so that onDestroy can cancel it.
     */
    private Call call;

    private void checkNicknameFromServer(final Runnable successRunnable) {
        // The dialog shown here is dismissed in onFinish below.
        progressDialog.show();
        call = HttpApiClient.checkNickname(et_input.getText().toString());
        call.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean bean) {
                // Only a server success runs the runnable that stores the name and advances.
                successRunnable.run();
            }

            @Override
            public void onError(BaseBean bean) {
                // A server rejection shows its errmsg and logs it under the same key as a local
                // error.
                showError(bean.getErrmsg());
                Map<String, String> mapEvent = new HashMap<>();
                mapEvent.put("Register_Third_Name_Error", bean.getErrmsg());
                AnalyticsHelper.logEvent("Register_Failure_Error", mapEvent);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                showRequestFail();
            }

            @Override
            public void onFinish(Call call) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // When the step becomes visible, an empty field gets focus and the keyboard. A
            // prefilled field instead has the keyboard hidden.
            if (et_input != null && TextUtils.isEmpty(et_input.getText())) {
                et_input.requestFocus();
                ScreenUtils.showSoftKeyboard(mContext);
            } else {
                ScreenUtils.hideSoftKeyboardIfShow(getActivity());
            }
        }
    }
}
