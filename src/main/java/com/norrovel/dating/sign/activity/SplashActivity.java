/*
 * Runs the sign-in entry screen. It shows login, register and Facebook buttons, and registration
 * is allowed only after the agreement checkbox is ticked; that choice is kept in ACache under
 * "cache_key_sa". For Facebook, loginWithFacebook starts FbOauthActivity for a result, and a
 * RESULT_OK answer leads to FBLogin. FBLogin reads the Graph "me" profile into the FacebookBean
 * singleton, takes a GPS fix, then calls HttpApiClient.loginFB. The server's answer opens Main,
 * Register or a restore dialog, or shows a toast. On debug builds that allow environment
 * switching, the first click can open an environment picker that restarts the process.
 */
package com.norrovel.dating.sign.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.activity.FbOauthActivity;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.clickable.MasonClickableSpan;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.LocationCustomManager;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.Flog;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.http.HttpApiClient;
import com.norrovel.dating.sign.model.RegisterBean;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * The code null-checks btnLoginWithFacebook, cbAgreement and mFacebookTip before using them. It
 * uses btnLogin and btnRegister without checks, and it touches tv_protocol only inside a try
 * block.
 */
@BindLayoutById(layoutId = "activity_sign_splash")
public class SplashActivity extends BaseActivity implements ActivityIntentConfig, IntentExtraDataKeyConfig, PageConfig {
    /**
     * Links the FbOauthActivity launch in loginWithFacebook to the matching branch in
     * onActivityResult. A result with any other request code is ignored there.
     */
    private static final int FB_ACTIVITY_REQUEST_CODE = 1000;
    /**
     * The result a sign-up step gives when its user leaves it through tv_other, outside Facebook
     * mode.
     */
    public static final int RESULT_CODE_FB = 2001 * 10;
    /**
     * Backing list for the inner PageAdapter, whose page count follows this list's size.
     */
    private List<View> mPageViews = new ArrayList<>();
    private ImageView[] tips;
    /**
     * Set to true only by a successful loginFB reply, and to false by its error or failure
     * callbacks. While it is false, the register button clears FacebookBean, so profile data from
     * an unfinished Facebook attempt does not leak into a plain registration.
     */
    private boolean isFacebookLoginSuccess = false;

    @BindViewById
    private ImageView img_splash;

    @BindViewById
    private Button btnLogin, btnRegister;

    @BindViewById
    private TextView tv_protocol;

    @BindViewById
    private CheckBox cbAgreement;

    private GraphRequest request;
    /**
     * The profile values below are filled from the Graph "me" response in FBLogin and then copied
     * into FacebookBean.
     */
    private String facebookId;
    private String name;
    private String email;
    private String birthday;
    private String gender;
    private String avator;
    /**
     * Holds the pending loginFB request so that onDestroy can cancel it.
     */
    private Call call;
    /**
     * A new dialog is created in each Graph callback. The loginFB callbacks onError, onFailure and
     * onFinish dismiss it.
     */
    private CustomProgressDialog loadingDialog;
    private boolean hasFacebookButton;
    @BindViewById(id = "facebook_tip")
    private View mFacebookTip;
    /**
     * Read from the launching intent's "is_use_facebook_login" extra. When it is true, initUI
     * starts the Facebook flow at once.
     */
    private boolean isUseFacebookLogin = false;

    /**
     * Location callback built in FBLogin. It is the step that actually sends the server login
     * request once a position, or none, is known.
     */
    protected LocationCustomManager.onLocationCustomManagerInterface mCallback;
    @BindViewById
    private LoginButton btnLoginWithFacebook;
    private Dialog mRestoreAccountDialog;
    /**
     * Gates the register button. It starts from the default_agree_agreement resource and then
     * follows the checkbox listener. setChecked in onResume fires that listener only when the box
     * state changes, so if the box already matches the cached value, this flag keeps its earlier
     * value.
     */
    protected boolean isAgreedAgreement = false;

    @Override
    protected void getExtraData() {

        // A missing intent is treated the same as an intent without the extra: no automatic
        // Facebook login.
        Intent intent = getIntent();
        if (intent == null) {
            isUseFacebookLogin = false;
        } else {
            isUseFacebookLogin = intent.getBooleanExtra("is_use_facebook_login", false);
        }
    }

    @Override
    protected void initUI() {
        // set translucent status bar background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the normal
            // status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        checkHashKey();
        initView();
        // initAgreement throws when a label is not found in the protocol text: indexOf gives -1
        // and setSpan rejects a negative start. Catching the exception leaves the text plain and
        // not clickable, and startup carries on.
        try {
            initAgreement(tv_protocol, ViewUtils.getColor(R.color.protocol_text_color));
        } catch (Exception ignored) {
            //ignored
        }

        isAgreedAgreement = ViewUtils.getBoolean(R.bool.default_agree_agreement);

        // login with facebook
        if (isUseFacebookLogin && btnLoginWithFacebook != null) {
            // Simulates a tap on the Facebook button, so the login flow starts without user input
            // when the caller asked for it.
            btnLoginWithFacebook.performClick();
        }

        // Runs after initView, so this resource hides the register button even when
        // splash_has_signup_button showed it.
        if (ViewUtils.getBoolean(R.bool.only_facebook_sign_up)) {
            btnRegister.setVisibility(View.GONE);
        }
        if (btnLoginWithFacebook != null) {
            // Resets the style to NORMAL while keeping the button's current typeface family.
            btnLoginWithFacebook.setTypeface(btnLoginWithFacebook.getTypeface(), Typeface.NORMAL);
        }

        if (cbAgreement != null) {
            cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stored as the string "true" or "false", which is the form onResume reads
                    // back.
                    ACache.get(App.getInstance()).put("cache_key_sa", "" + isChecked);
                    isAgreedAgreement = isChecked;
                }
            });
        }
    }

    private void initView() {
        btnRegister.setVisibility(ViewUtils.getBoolean(R.bool.splash_has_signup_button) ? View.VISIBLE : View.GONE);

        if (btnLoginWithFacebook != null) {
            hasFacebookButton = ViewUtils.getBoolean(R.bool.splash_has_face_book_button);
            if (hasFacebookButton) {
                // With show_new_facebook_btn set, the SDK button stays hidden even though Facebook
                // is enabled. The tip below still follows hasFacebookButton alone.
                if (ViewUtils.getBoolean(R.bool.show_new_facebook_btn)) {
                    btnLoginWithFacebook.setVisibility(View.GONE);
                } else {
                    btnLoginWithFacebook.setVisibility(View.VISIBLE);
                }
            } else {
                btnLoginWithFacebook.setVisibility(View.GONE);
            }
            if (mFacebookTip != null) {
                mFacebookTip.setVisibility(hasFacebookButton ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts a timed analytics event. onDestroy ends it under the same name.
        AnalyticsHelper.logEvent("Sign_Up_Homepage_Create_Stay_Time", true);

        if (cbAgreement != null) {
            String isCheck = ACache.get(App.getInstance()).getAsString("cache_key_sa");
            // Only the exact cached string "true" ticks the box. A missing, empty or any other
            // value leaves it unticked.
            cbAgreement.setChecked(!TextUtils.isEmpty(isCheck) && isCheck.equals("true"));
        }

        // A conflicted current user triggers loginConflict. The flag is then cleared, so each
        // conflict is handled on one resume only.
        if (App.getCurrentUser() != null && App.getCurrentUser().isConflict()) {
            HttpApiClient.loginConflict(this);
            App.getCurrentUser().setConflict(false);
        }

        try {
            // Ends any Facebook SDK session on every resume, so the next Facebook login starts
            // from a fresh authorization. Exceptions are only logged.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Flog.d(TAG, "logOut exception:" + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the whole app instead of returning to an earlier screen.
        App.appExit();
    }

    @OnClickEvent(ids = {"btnLogin", "btnLoginWithFacebook", "btnRegister"})
    @Override
    public void onClick(final View v) {
        // The picker appears only when the build is debug, switching is supported and no
        // "mason_env" value is stored yet. Once one is stored, every click goes straight to
        // doClickAction.
        String mason_env = ACache.get(mContext).getAsString("mason_env");
        if (App.IS_DEBUG && App.IS_SUPPORT_CHANGE_ENV && TextUtils.isEmpty(mason_env)) {
            setEnvironment(v);
        } else {
            doClickAction(v);
        }
    }

    private void doClickAction(View v) {
        Bundle bundle;
        int i = v.getId();
        // Email login opens the Login page, marks it as opened from Splash with the normal login
        // type, and selects tab 1.
        if (i == R.id.btnLogin) {
            AnalyticsHelper.logEvent("Login_Email");
            bundle = new Bundle();
            bundle.putCharSequence("extra_open_from", "Splash");
            bundle.putCharSequence("login_type", "login_type_normal");
            bundle.putInt("target_tab", 1);
            openPage("Login", bundle);
        } else if (i == R.id.btnLoginWithFacebook) {
            AnalyticsHelper.logEvent("Login_Facebook");
            loginWithFacebook();
        } else if (i == R.id.btnRegister) {
            // Without agreement, registration stops here with a toast and nothing is cleared or
            // opened.
            if (!isAgreedAgreement) {
                ToastUtils.textToast(R.string.tips_agreement_is_requested);
                return;
            } else {
                AnalyticsHelper.logEvent("Homepage_Create account");
                FacebookBean facebookBean = FacebookBean.getInstance();
                // FacebookBean is kept only after a successful Facebook login. RegisterBean is
                // always cleared, so a new registration starts empty.
                if (!isFacebookLoginSuccess && facebookBean != null) {
                    facebookBean.clear();
                }
                RegisterBean bean = RegisterBean.getInstance();
                if (bean != null) {
                    bean.clear();
                }
                openPage("Register");
            }
        }
    }

    @OnClickEvent(ids = {"fragmentWarn"})
    public void onSAClick(View view) {
        // Tapping the warning area flips the checkbox. Its listener then updates isAgreedAgreement
        // and the cached value.
        cbAgreement.setChecked(!isAgreedAgreement);
    }

    private void loginWithFacebook() {
        // Clears leftover registration data before the OAuth screen starts, so a Facebook-based
        // sign-up does not mix with an earlier form.
        RegisterBean bean = RegisterBean.getInstance();
        if (bean != null) {
            bean.clear();
        }
        Bundle bundle = new Bundle();
        bundle.getInt("ImageSelectorCallFrom", -1);
        Intent intent = new Intent(this, FbOauthActivity.class).putExtras(bundle);
        startActivityForResult(intent, FB_ACTIVITY_REQUEST_CODE);
    }

    private void setEnvironment(final View view) {
        // With no environment available, the method returns and the clicked button's action does
        // not run.
        MustacheManager.MustacheEnvironment mEnvironment = MustacheManager.getInstance().getEnvironment();
        if (mEnvironment == null) return;
        mEnvironment.showDataPickDialog(getSupportFragmentManager(), R.string.label_choose_environment, false,
                new OnMustacheDataPickedListener() {
                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> values, String value, String name, int weight) {
                        // Schedules the app's launch intent 500 ms ahead with AlarmManager and
                        // stores the chosen environment. The process is then killed, and the
                        // relaunched process starts with the stored value and skips the picker.
                        Intent intent = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                                intent, PendingIntent.FLAG_ONE_SHOT);
                        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
                        ACache.get(mContext).put("mason_env", value);
                        System.exit(0);
                    }

                    @Override
                    public void back() {
                        // Leaving the picker without a choice performs the button's normal action,
                        // as if no picker had been shown.
                        doClickAction(view);
                    }
                });
    }

    private void showDialogRestoreAccount() {
        // Shows the dialog_account_restore layout in a transparent-styled dialog. No listeners are
        // attached here.
        mRestoreAccountDialog = new Dialog(mContext, R.style.Transparent);
        mRestoreAccountDialog.setContentView(R.layout.dialog_account_restore);
        mRestoreAccountDialog.show();
    }

    /**
     * Gets the package's signing certificates and feeds each one into a fresh SHA MessageDigest. A
     * package-lookup or algorithm error is printed and swallowed, so startup continues.
     */
    private void checkHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Serves each view in mPageViews as one page. getItemPosition returns POSITION_NONE, so every
     * notifyDataSetChanged destroys and re-creates all pages.
     */
    public class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return v == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = mPageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the in-flight loginFB request before the activity is torn down.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
        AnalyticsHelper.endTimedEvent("Sign_Up_Homepage_Create_Stay_Time");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FB_ACTIVITY_REQUEST_CODE) {
            // RESULT_OK means the OAuth screen finished, so the server login proceeds.
            if (resultCode == Activity.RESULT_OK) {
                FBLogin();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel without data is silent. If the error-code extra is missing it defaults
                // to 404, which shows the network alert, while any other code is ignored.
                if (data == null) return;
                int errorCode = data.getIntExtra("extra_facebook_login_error_code", 404);
                if (errorCode == 404) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Login_Error_Reason", ViewUtils.getString(R.string.tips_network_error_with_facebook));
                    AnalyticsHelper.logEvent("Login_Failure_erros", map);
                    new CustomAlertDialog(this)
                            .builder().setTitle(R.string.mason_app_name)
                            .setMsg(R.string.tips_network_error_with_facebook)
                            .setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void FBLogin() {
        // The token is read when the request is built and is reused inside the callback for
        // FacebookBean.
        AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        request = GraphRequest.newMeRequest(mAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject o, GraphResponse response) {

                        // Stops if the activity is gone or finishing, or if the Graph response
                        // carried no JSON. In those cases no dialog appears and no server call is
                        // made.
                        if (mActivity == null || mActivity.isFinishing() || o == null) {
                            return;
                        }

                        Flog.d(TAG, "FBLogin object:" + o);

                        loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
                        loadingDialog.show();

                        facebookId = o.optString("id");
                        // First and last names are joined without a separator, so "Ann" and "Lee"
                        // become "AnnLee". optString returns "" for absent keys.
                        name = o.optString("first_name") + o.optString("last_name");
                        email = o.optString("email");
                        birthday = o.optString("birthday");
                        gender = o.optString("gender");
                        try {
                            // A missing "picture" or "data" object throws JSONException. It is
                            // printed and avator keeps its previous value.
                            avator = o.getJSONObject("picture").getJSONObject("data").optString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final FacebookBean fb = FacebookBean.getInstance();
                        fb.setFacebook_id(facebookId);
                        fb.setName(name);
                        fb.setEmail(email);
                        fb.setBirthday(birthday);
                        fb.setGender(gender);
                        fb.setAvator(avator);
                        fb.setFacebook_token(mAccessToken.getToken());

                        // With isLogin false, the picture lookup only stores the image URL in
                        // FacebookBean and uploads nothing.
                        getFacebookUserPictureAsync(facebookId, false);

                    /* request location */
                        mCallback = new LocationCustomManager.onLocationCustomManagerInterface() {
                            @Override
                            public void onLocationCustomManagerCallBack(int type, LocationBean b) {
                                // Both coordinates stay "" when no location is delivered, and
                                // loginFB is still called.
                                String longitude = "";
                                String latitude = "";
                                if (b != null) {
                                    latitude = b.getGps_latitude();
                                    longitude = b.getGps_longitude();
                                }
                                call = HttpApiClient.loginFB(facebookId, fb.getFacebook_token(), latitude, longitude);
                                call.enqueue(new CustomCallBack<UserBean>() {
                                    @Override
                                    public void onSuccess(Call<UserBean> call, UserBean bean) {
                                        isFacebookLoginSuccess = true;

                                        bean.setFacebookToken(fb.getFacebook_token());
                                        saveUser(bean);

                                        // An account with no pictures on the server gets the
                                        // Facebook picture uploaded. That upload runs on after
                                        // this screen finishes.
                                        if (bean.getComplete_profile_info().getPictures().size() == 0) {
                                            getFacebookUserPictureAsync(facebookId, true);
                                        }

                                        // Main is opened before finish, so the user goes to the
                                        // main screen instead of returning here.
                                        openPage("Main", null);
                                        finish();
                                        AnalyticsHelper.logEvent("Login_Successful");

                                        Map<String, String> map = new HashMap<>();
                                        map.put("Login_Location", bean.getCountry_name() + ","
                                                + bean.getState_name() + "," + bean.getCity_name());
                                        AnalyticsHelper.logEvent("Login_Location", map);
                                    }

                                    @Override
                                    public void onError(BaseBean bean) {
                                        isFacebookLoginSuccess = false;
                                        String errorMsg = "";
                                        // Code "109" opens Register flagged as coming from
                                        // Facebook. The SDK session is kept and no failure event
                                        // is logged, because errorMsg stays empty. "107" shows the
                                        // restore dialog, and any other code toasts the server
                                        // message; both of these log out of the SDK.
                                        if (bean.getErrcode().equals("109")) {
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("extra_is_from_facebook_re", true);
                                            openPage("Register", bundle);
                                        } else if ("107".equals(bean.getErrcode())) {
                                            errorMsg = ViewUtils.getString(R.string.label_account_disable);
                                            showDialogRestoreAccount();
                                            LoginManager.getInstance().logOut();
                                        } else {
                                            errorMsg = bean.getErrmsg();
                                            ToastUtils.textToast(mContext, bean.getErrmsg());
                                            LoginManager.getInstance().logOut();
                                        }
                                        // The dialog is dismissed here and again in onFinish; both
                                        // calls run on the error path.
                                        loadingDialog.dismiss();

                                        if (!TextUtils.isEmpty(errorMsg)) {
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("Login_Error_Reason", errorMsg);
                                            AnalyticsHelper.logEvent("Login_Failure_erros", map);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<UserBean> call, Throwable t) {
                                        // Runs the base failure handling first, then reports a
                                        // generic Facebook-login failure as a toast and an
                                        // analytics event.
                                        super.onFailure(call, t);
                                        isFacebookLoginSuccess = false;
                                        String errorMsg = ViewUtils.getString(R.string.tips_facebook_login_failed);
                                        ToastUtils.textToast(mContext, R.string.tips_facebook_login_failed);

                                        loadingDialog.dismiss();

                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("Login_Error_Reason", errorMsg);
                                        AnalyticsHelper.logEvent("Login_Failure_erros", map);
                                    }

                                    @Override
                                    public void onFinish(Call<UserBean> call) {
                                        super.onFinish(call);
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        };
                        // Asks LocationCustomManager for a GPS fix, which is delivered to
                        // mCallback.
                        new LocationCustomManager().getGPS(mCallback);
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the "me" response to these fields. Keys left out of the list come back absent and
        // are read as empty above.
        parameters.putString("fields", "id,first_name,email,birthday,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void uploadPublicPhotos(String avator) {
        // The upload mostly starts after this screen has finished; the progress shows only while
        // the screen is up, and closes when the upload ends.
        final CustomProgressDialog dialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        if (!isFinished()) {
            dialog.show();
        }
        RestClient.uploadPhotoFromUrl(avator).enqueue(new CustomCallBack<NewAllPhotosBean>() {
            @Override
            public void onSuccess(Call<NewAllPhotosBean> call, NewAllPhotosBean bean) {
                // Adds the uploaded pictures to the current user and saves it. An
                // AvatarUpdatedEvent is posted once at least one picture exists.
                App.getCurrentUser().getComplete_profile_info().getPictures().addAll(bean.getPicture());
                App.saveUser();

                if (App.getCurrentUser().getComplete_profile_info().getPictures() != null
                        && App.getCurrentUser().getComplete_profile_info().getPictures().size() >= 1) {
                    EventUtils.post(new AvatarUpdatedEvent(false));
                }
            }

            @Override
            public void onError(BaseBean bean) {
            }

            @Override
            public void onFailure(Call<NewAllPhotosBean> call, Throwable t) {
            }

            // The dialog closes here regardless of how the upload ended. onError and onFailure do
            // nothing else.
            @Override
            public void onFinish(Call<NewAllPhotosBean> call) {
                super.onFinish(call);
                dialog.dismiss();
            }
        });
    }

    /**
     * Looks up the user's picture through the Graph picture edge. An empty or null id returns at
     * once with no request.
     */
    private void getFacebookUserPictureAsync(String facebookId, final Boolean isLogin) {
        if (facebookId == null || facebookId.length() == 0) {
            return;
        }

        Bundle params = new Bundle();
        // With redirect set to false, the edge returns JSON holding the URL and silhouette flag
        // instead of the image itself. Width and height ask for a 720 by 720 image.
        params.putBoolean("redirect", false);
        params.putString("height", "720");
        params.putString("type", "normal");
        params.putString("width", "720");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + facebookId + "/picture",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response == null || response.getError() != null) {
                            return;
                        }
                        JSONObject responseJson = response.getJSONObject();
                        if (responseJson == null) {
                            return;
                        }
                        try {
                            JSONObject data = responseJson.getJSONObject("data");
                            boolean isSilhouette = data.getBoolean("is_silhouette");
                            String url = data.getString("url");

                            // A real photo is either uploaded (isLogin) or stored as the avatar
                            // URL. A default silhouette clears the avatar in both modes.
                            if (!isSilhouette) {
                                if (isLogin) {
                                    SplashActivity.this.uploadPublicPhotos(url);
                                } else {
                                    FacebookBean.getInstance().setAvator(url);
                                }
                            } else {
                                FacebookBean.getInstance().setAvator("");
                            }
                        } catch (Exception e) {
                            // Missing "data", "url" or "is_silhouette" keys end the lookup with a
                            // log line, and the avatar is left unchanged.
                            Log.i("FaceBook", "get user facebook photos error 4" + e.getStackTrace().toString());
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Opens Settings at target page 274, on tab 273 for the privacy policy. The service agreement
     * listener below uses tab 272.
     */
    protected MasonClickableSpan.OnClickListener onPrivacyPolicyClick = new MasonClickableSpan.OnClickListener() {
        @Override
        public void onClick(View widget) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_target_page", 274);
            bundle.putInt("target_tab", 273);
            openPage("Settings", bundle);
        }
    };

    protected MasonClickableSpan.OnClickListener onServiceAgreementClick = new MasonClickableSpan.OnClickListener() {
        @Override
        public void onClick(View widget) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_target_page", 274);
            bundle.putInt("target_tab", 272);
            openPage("Settings", bundle);
        }
    };

    protected void initAgreement(TextView tv_protocol, int color) {
        String text = tv_protocol.getText().toString();// get text
        SpannableString s = new SpannableString(text);

        String serviceA = ViewUtils.getString(R.string.label_service_agreement);
        String privicyP = ViewUtils.getString(R.string.label_privacy_policy);

        int indexSA = text.indexOf(serviceA);
        int indexPP = text.indexOf(privicyP);

        MasonClickableSpan span1 = new MasonClickableSpan(color, ViewUtils.getBoolean(R.bool.app_sa_is_underline_text), onServiceAgreementClick);
        s.setSpan(span1, indexSA, indexSA + serviceA.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        MasonClickableSpan span2 = new MasonClickableSpan(color, ViewUtils.getBoolean(R.bool.app_sa_is_underline_text), onPrivacyPolicyClick);
        s.setSpan(span2, indexPP, indexPP + privicyP.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_protocol.setText(s);
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
