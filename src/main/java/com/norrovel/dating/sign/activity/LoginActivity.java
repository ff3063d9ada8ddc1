/*
 * Drives the email sign-in screen: it watches the username and password fields to enable or dim
 * the login button, checks the input locally, then fetches a GPS fix and sends the login request
 * with it. A shared progress dialog and the call field tie the request to the screen's lifetime,
 * and onDestroy cancels whatever is still pending. Server error codes branch into a
 * restore-account dialog, a username-changed dialog, an account-error dialog or an inline message,
 * and each failure is logged to analytics. On success the user is saved and cached, the main page
 * opens and this activity finishes.
 */
package com.norrovel.dating.sign.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.LocationCustomManager;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.Flog;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.EmailAutoCompleteTextView;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.dialog.AccountInvalidDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Views below are bound by id from the activity_login_new layout; fields without an explicit id
 * use their own field name.
 */
@BindLayoutById(layoutId = "activity_login_new")
public class LoginActivity extends ToolbarActivity {
    @BindViewById
    private Button bt_login;
    @BindViewById
    private EditText et_password;
    @BindViewById(id = "et_user_name")
    private EmailAutoCompleteTextView et_username;
    @BindViewById
    private TextView tv_error;
    @BindViewById
    private RelativeLayout fl_top;
    @BindViewById
    private TextView tv_forgot;
    @BindViewById
    private ImageView iv_username_clear;
    @BindViewById
    private ImageView iv_password_see;
    @BindViewById
    private ImageView iv_password_clear;
    @BindViewById
    private TextView welcome_tv;
    private boolean haveUserName = false;

    /**
     * Holds the most recent login request so onDestroy can cancel it if the activity goes away
     * mid-request.
     */
    protected Call call;
    /**
     * Kept in a field so the location callback built in httpLogin stays referenced until onDestroy
     * clears it.
     */
    protected LocationCustomManager.onLocationCustomManagerInterface mCallback;
    /**
     * Created once in initUI and shared by the login and restore-account flows; set to null in
     * onDestroy.
     */
    protected CustomProgressDialog loadingDialog;

    @Override
    protected void initTopBar() {
        // The toolbar's own title is blanked so that only the centered title set next is visible.
        mToolbar.setTitle("");
        setCenterTitle(R.string.reactive_dialog_title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the toolbar arrow through onBackPressed makes it behave exactly like the
                // system back key, including opening the Splash page.
                LoginActivity.this.onBackPressed();
            }
        });

        showDivider(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has finished this activity, so leaving the login screen by back always
        // lands on the Splash page instead of whatever was below.
        openPage("Splash");
    }

    @Override
    protected void initUI() {
        initEditTextListener();
        fl_top.setVisibility(View.VISIBLE);
        et_username.setCanAutoComplete(true);
        setShowToolbar();

        tv_forgot.setPadding(0, ScreenUtils.dpToPx(20), 0, ScreenUtils.dpToPx(20));

        // ADJUST_RESIZE shrinks the layout above the keyboard so the fields and login button stay
        // reachable while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        // The button starts dimmed and unclickable; the text watchers re-enable it once both
        // fields hold non-blank text.
        setCanLogin(false);
    }

    private void initEditTextListener() {
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is only recomputed when this field is non-empty; emptying it
                // just hides the clear icon, so the clear-icon branches call setCanLogin(false)
                // themselves.
                if (TextUtils.isEmpty(s.toString())) {
                    iv_username_clear.setVisibility(View.GONE);
                } else {
                    iv_username_clear.setVisibility(View.VISIBLE);
                    // Enabled only if the other field is non-blank after trimming, e.g. username
                    // "a" with password "   " keeps the button dimmed.
                    setCanLogin(et_password.getText().toString().trim().length() > 0);
                }
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    iv_password_see.setVisibility(View.GONE);
                    iv_password_clear.setVisibility(View.GONE);
                } else {
                    iv_password_see.setVisibility(View.VISIBLE);
                    iv_password_clear.setVisibility(View.VISIBLE);
                    setCanLogin(et_username.getText().toString().trim().length() > 0);
                }
            }
        });

        // Pressing the keyboard's Go or Done key on the password field triggers the same path as
        // tapping the login button; returning true consumes the action.
        et_password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                bt_login.callOnClick();
                return true;
            }
            return false;
        });
    }

    private void setCanLogin(boolean canLogin) {
        // Disabling uses clickability plus half alpha rather than setEnabled, so the button keeps
        // its normal look apart from the fade.
        bt_login.setClickable(canLogin);
        bt_login.setAlpha(canLogin ? 1.0f : 0.5f);
    }

    @OnClickEvent(
            ids = {"iv_username_clear", "iv_password_see", "bt_login", "tv_forgot", "iv_password_clear"})
    public void onClickEvent(View v) {
        // Clicks flagged by ViewUtils.isFastClick are dropped before any branch runs, so a
        // suppressed tap changes nothing.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_username_clear) {
            et_username.getText().clear();
            setCanLogin(false);
        } else if (id == R.id.iv_password_see) {
            // The selected state is the visibility flag: selected shows plain text via
            // HideReturnsTransformationMethod, unselected masks it again.
            iv_password_see.setSelected(!iv_password_see.isSelected());
            if (iv_password_see.isSelected()) {
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            String s = et_password.getText().toString();
            if (!TextUtils.isEmpty(s)) {
                // Swapping the transformation method resets the cursor, so it is moved back to the
                // end of the password.
                et_password.setSelection(s.length());
            }
        } else if (id == R.id.bt_login) {
            ScreenUtils.hideSoftKeyboardIfShow(this);
            // Any earlier error is hidden first; checkInput shows a new one if validation fails,
            // otherwise httpLogin starts the request.
            tv_error.setVisibility(View.INVISIBLE);
            if (checkInput()) {
                httpLogin();
            }
        } else if (id == R.id.tv_forgot) {
            Bundle bundle = new Bundle();
            // The extra tells the ForgotPsw page it was opened from sign-in.
            bundle.putString("EXTRA_RESET_PASSWORD_FORM", "EXTRA_FORGET_PASSWORD_FORM_SIGN_IN");
            openPage("ForgotPsw", bundle);
        } else if (id == R.id.iv_password_clear) {
            et_password.getText().clear();
            setCanLogin(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts a timed analytics event each time the screen resumes; onDestroy ends it.
        AnalyticsHelper.logEvent("Email_Login_Stay_Time", true);
    }

    /**
     * Checks run in order and stop at the first failure: empty username, empty password, then
     * trimmed password length outside 6 to 30. For example "  abc12  " trims to five characters
     * and fails as too short.
     */
    private boolean checkInput() {
        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showError(R.string.tips_username_request);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            showError(R.string.tips_password_request);
            return false;
        } else if (password.length() < 6) {
            showError(R.string.tips_password_less);
            return false;
        } else if (password.length() > 30) {
            showError(R.string.tips_password_too_long);
            return false;
        }
        return true;
    }

    /**
     * Besides showing the message, logs it as the failure reason and dims the login button until
     * the user edits a field again.
     */
    private void showError(String error) {
        Map<String, String> params = new HashMap<>();
        params.put("Login_Error_Reason", error);
        AnalyticsHelper.logEvent("Login_Failure_erros", params);

        tv_error.setText(error);
        tv_error.setVisibility(View.VISIBLE);
        setCanLogin(false);
    }

    private void showError(int textId) {
        showError(ViewUtils.getString(textId));
    }

    /**
     * Looks up the GPS position, then sends the login request with it.
     */
    private void httpLogin() {
        // The dialog stays up across the location lookup and the request; it is dismissed in each
        // result callback and again in onFinish.
        loadingDialog.show();

        // Field values are captured when the button is tapped, so edits made while the location
        // lookup runs do not change what is sent.
        final String username = et_username.getText().toString().trim();
        final String password = et_password.getText().toString().trim();

        mCallback = new LocationCustomManager.onLocationCustomManagerInterface() {
            @Override
            public void onLocationCustomManagerCallBack(int resultCode, LocationBean locationCustom) {
                // Without a location result the request still goes out, with empty strings for
                // latitude and longitude.
                String lat = "";
                String lng = "";
                if (locationCustom != null) {
                    lat = locationCustom.getGps_latitude();
                    lng = locationCustom.getGps_longitude();
                }
                call = RestClient.login(username, password, lat, lng);
                call.enqueue(new CustomCallBack<UserBean>() {
                    @Override
                    public void onSuccess(Call<UserBean> call, UserBean result) {
                        if (result == null) {
                            // A null body returns without further handling; the loading dialog is
                            // still closed by onFinish.
                            return;
                        }
                        Flog.d("ErrorMsg", " login onSuccess real_username:" + result.getRealUsername() + " username:" + result.getUsername());
                        dismissDialog(loadingDialog);
                        setCanLogin(true);
                        // The typed password and the city name are copied onto the returned user
                        // before saveUser stores it.
                        result.setPassword(password);
                        result.setCity_name(result.getCity());
                        saveUser(result);
                        ACache.get(App.getInstance()).put("acache_user_name", username);
                        // loginSuccess opens the main page and finishes this activity; the
                        // remaining steps only send a follow-up request and log analytics.
                        loginSuccess();
                        RestClient.login(StartServiceType.TYPE.LOGIN.toString());
                        AnalyticsHelper.logEvent("Login_Successful");
                        Map<String, String> paramsLocation = new HashMap<>();
                        // Location is logged as country, state and city joined by commas, e.g.
                        // "X,Y,Z".
                        paramsLocation.put("Login_Location", result.getCountry_name() + ","
                                + result.getState_name() + "," + result.getCity_name());
                        AnalyticsHelper.logEvent("Login_Location", paramsLocation);
                    }

                    @Override
                    public void onError(BaseBean result) {
                        dismissDialog(loadingDialog);
                        String errorMsg;
                        // Error code 107 offers the restore-account dialog with the same
                        // credentials and re-enables the button so the user can retry.
                        if ("107".equals(result.getErrcode())) {
                            errorMsg = ViewUtils.getString(R.string.reactive_dialog_tips_account);
                            showDialogRestoreAccount(username, password);
                            setCanLogin(true);
                        } else if ("128".equals(result.getErrcode())) {
                            String errmsg = result.getErrmsg();
                            // The new username is the text after the last colon of the message,
                            // e.g. "...: bob" gives "bob"; with no colon lastIndexOf is -1 and the
                            // whole trimmed message is used.
                            int indexOf = errmsg.lastIndexOf(":");
                            final String newUserName = errmsg.substring(indexOf + 1).trim();
                            showUsernameChangedDialog(newUserName);
                            errorMsg = ViewUtils.getString(R.string.tips_change_username_successful);
                            setCanLogin(true);
                        } else if ("127".equals(result.getErrcode())) {
                            // Codes 127 and 150 both open AccountInvalidDialog: 127 with a fixed
                            // local message, 150 with the server's own message.
                            showAccountErrorDialog(ViewUtils.getString(R.string.tips_account_error));
                            errorMsg = ViewUtils.getString(R.string.tips_account_error);
                        } else if ("150".equals(result.getErrcode())) {
                            showAccountErrorDialog(result.getErrmsg());
                            errorMsg = result.getErrmsg();
                        } else {
                            showError(result.getErrmsg());
                            errorMsg = result.getErrmsg();
                        }
                        // Every error branch ends here, logging the chosen message as the failure
                        // reason.
                        Map<String, String> params = new HashMap<>();
                        params.put("Login_Error_Reason", errorMsg);
                        AnalyticsHelper.logEvent("Login_Failure_erros", params);
                    }

                    @Override
                    public void onFailure(Call<UserBean> call, Throwable t) {
                        // Network-level failure: only a toast is shown, and the inline error text
                        // and button state are left unchanged.
                        super.onFailure(call, t);
                        dismissDialog(loadingDialog);
                        ToastUtils.textToast(R.string.request_failed);
                        Map<String, String> params = new HashMap<>();
                        params.put("Login_Error_Reason", ViewUtils.getString(R.string.request_failed));
                        AnalyticsHelper.logEvent("Login_Failure_erros", params);
                    }

                    @Override
                    public void onFinish(Call<UserBean> call) {
                        super.onFinish(call);
                        dismissDialog(loadingDialog);
                    }
                });
            }
        };


        new LocationCustomManager().getGPS(mCallback);


    }

    private void showDialogRestoreAccount(String account, String pass) {
        new CustomAlertDialog(mContext).builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.reactive_dialog_tips_account)
                .setTitle(R.string.reactive_dialog_title)
                .setPositiveButton(R.string.label_restore_reactive, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The restore request is held only in this local, not in the call field,
                        // so cancelling it goes through the dialog's cancel listener set below.
                        loadingDialog.show();
                        final Call call = RestClient.enableAccount(account, pass);
                        call.enqueue(new CustomCallBack<UserBean>() {
                            @Override
                            public void onSuccess(Call<UserBean> call, UserBean result) {
                                dismissDialog(loadingDialog);
                                // Mirrors the normal login success: cache the username, attach the
                                // typed password, save the user and open the main page.
                                ACache.get(App.getInstance()).put("acache_user_name", account);
                                result.setPassword(pass);
                                saveUser(result);
                                loginSuccess();
                            }

                            @Override
                            public void onError(BaseBean result) {
                                dismissDialog(loadingDialog);
                                showError(R.string.http_tips_request_failed);
                            }

                            @Override
                            public void onFailure(Call<UserBean> call, Throwable t) {
                                super.onFailure(call, t);
                                dismissDialog(loadingDialog);
                                ToastUtils.textToast(R.string.http_tips_request_failed);
                            }

                            @Override
                            public void onFinish(Call<UserBean> call) {
                                super.onFinish(call);
                                // cancel() is used instead of dismissDialog, so the
                                // OnCancelListener below fires here as well as when the user
                                // cancels the dialog.
                                loadingDialog.cancel();
                            }
                        });

                        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancels the enableAccount request when the progress dialog is
                                // cancelled.
                                call.cancel();
                            }
                        });
                    }
                }).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {

            // The negative button only closes the dialog; no request is made.
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    private void showUsernameChangedDialog(String newUserName) {
        // The confirm handler fills the username field with the new name and puts the cursor after
        // it, leaving the password for the user to re-enter.
        showUsernameChangedDialog(ViewUtils.getString(R.string.change_username_title_when_not_logged),
                ViewUtils.getString(R.string.tips_change_username_successful, newUserName),
                v -> {
                    et_username.setText(newUserName);
                    et_username.setSelection(newUserName.length());
                });
    }

    private void showAccountErrorDialog(String error) {
        // Skipped when isFinished() reports true, since a dialog cannot be shown on a window that
        // is going away.
        if (isFinished()) {
            return;
        }
        AccountInvalidDialog dialog = new AccountInvalidDialog(LoginActivity.this,error);
        dialog.builder().show();
    }

    protected void loginSuccess() {
        // Whether the main page should apply a pattern lock comes from a boolean resource rather
        // than a runtime setting.
        boolean isSupportPatternLock = ViewUtils.getBoolean(R.bool.app_support_pattern_lock);
        ActivityUtils.getInstance().openPageMain(mContext, true, isSupportPatternLock);
        // Finishing removes the login screen from the back stack so back from the main page does
        // not return here.
        finish();
    }

    /**
     * The null and isShowing checks let success, error and onFinish all call this on the same
     * dialog without failing on a second dismissal.
     */
    protected void dismissDialog(CustomProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a login request still in flight so its callbacks do not touch this destroyed
        // activity.
        if (call != null) {
            call.cancel();
        }
        if (loadingDialog != null) {

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if (mCallback != null) {
            mCallback = null;
        }
        // Because loginSuccess calls finish, this also runs after a successful login and
        // overwrites the username cached in onSuccess.
        ACache.get(mContext).put("acache_user_name","");
        AnalyticsHelper.endTimedEvent("Email_Login_Stay_Time");
    }

}
