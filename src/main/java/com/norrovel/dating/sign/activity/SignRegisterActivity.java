/*
 * Runs sign-up as one activity that holds every step fragment at once in a single container and
 * shows one at a time by view visibility and the user-visible hint, not by swapping fragments.
 * mCurrentIndex is the shared cursor: Continue from a step moves it forward, or on the last step
 * calls register, and Back moves it back or leaves. register reads the answers from the
 * RegisterBean singleton and adds the Facebook data when the page was opened after a Facebook
 * login. A server error naming the e-mail or username jumps back to that step.
 */
package com.norrovel.dating.sign.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.fragment.BaseSignRegisterFragment;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentAge;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentAnnualncome;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentEmail;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentGender;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentLivingWith;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentLocation;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentLookingFor;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentNickname;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentPassWord;
import com.norrovel.dating.sign.fragment.SignRegisterFragmentUploadPhoto;
import com.norrovel.dating.sign.http.HttpApiClient;
import com.norrovel.dating.sign.listener.OnStepListener;
import com.norrovel.dating.sign.model.RegisterBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The sign-up page: shows its steps one at a time, as a pager would (only the shown step is
 * visible to the user), and creates the account after the last. Back returns to the previous step.
 */
@BindLayoutById(layoutId = "activity_sign_register")
public class SignRegisterActivity extends BaseActivity implements OnStepListener {
    /** Server errors that name a step's field: the e-mail has an account, the username is taken. */
    private static final String ERROR_EMAIL_EXISTS = "118";
    private static final String ERROR_USERNAME_TAKEN = "119";

    /**
     * Steps in display order; a step's position in this list is the index that showPage and
     * mCurrentIndex use.
     */
    protected List<BaseSignRegisterFragment> mFragmentsList = new ArrayList<>();
    /**
     * Positions of the named steps, set by initDefaultPage; register's error handling reads
     * emailPageIndex and usernamePageIndex. The income and living-with steps, at 6 and 7, have no
     * field.
     */
    protected int emailPageIndex, passwordPageIndex, usernamePageIndex, agePageIndex, genderPageIndex,
            lookingforPageIndex, locationPageIndex, uploadPhotoPageIndex;

    /**
     * Index of the shown step; it starts at 0, matching the first step's hint set in initUI.
     */
    private int mCurrentIndex;
    private boolean isFromFacebook;
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void getExtraData() {
        // False when the extra is missing, so a plain sign-up is the default.
        isFromFacebook = getIntent().getBooleanExtra("extra_is_from_facebook_re", false);
    }

    @Override
    protected void initUI() {
        mProgressDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        // The list must be filled before the loop below adds its fragments.
        initDefaultPage();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragmentsList.size(); i++) {
            BaseSignRegisterFragment fragment = mFragmentsList.get(i);
            fragment.setFaceBookLogin(isFromFacebook);
            // Only the first step starts out marked as seen; the views' visibility is set later by
            // showPage.
            fragment.setUserVisibleHint(i == 0);
            transaction.add(R.id.fl_register_content, fragment);
        }
        // Committed synchronously, so every fragment is attached before this method returns rather
        // than on a later pass of the main loop.
        transaction.commitNow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The steps' views exist from here on.
        showPage(mCurrentIndex);
    }

    /**
     * Fills the step list; each *PageIndex is its step's position.
     */
    protected void initDefaultPage() {
        // Each index is written by hand to match its add, so adding, removing or reordering a step
        // means updating the numbers after it; for example, a step inserted at 2 would move the
        // username step to 3.
        mFragmentsList.add(new SignRegisterFragmentEmail());
        emailPageIndex = 0;
        mFragmentsList.add(new SignRegisterFragmentPassWord());
        passwordPageIndex = 1;
        mFragmentsList.add(new SignRegisterFragmentNickname());
        usernamePageIndex = 2;
        mFragmentsList.add(new SignRegisterFragmentAge());
        agePageIndex = 3;
        mFragmentsList.add(new SignRegisterFragmentGender());
        genderPageIndex = 4;
        mFragmentsList.add(new SignRegisterFragmentLookingFor());
        lookingforPageIndex = 5;
        // These two steps get no index field and sit at positions 6 and 7.
        mFragmentsList.add(new SignRegisterFragmentAnnualncome());
        mFragmentsList.add(new SignRegisterFragmentLivingWith());
        mFragmentsList.add(new SignRegisterFragmentLocation());
        locationPageIndex = 8;
        mFragmentsList.add(new SignRegisterFragmentUploadPhoto());
        uploadPhotoPageIndex = 9;
    }

    /**
     * Shows the step at the index and hides the others, telling each whether the user sees it.
     */
    private void showPage(int index) {
        // Set first, so later Continue and Back presses count from this step, including after a
        // jump from register's error handling.
        mCurrentIndex = index;
        for (int i = 0; i < mFragmentsList.size(); i++) {
            BaseSignRegisterFragment fragment = mFragmentsList.get(i);
            boolean shown = i == index;
            // getView is only non-null once the fragment's view exists, which is why showPage
            // first runs from onStart and not from initUI.
            fragment.getView().setVisibility(shown ? View.VISIBLE : View.GONE);
            // The hint is set only when it changes, so a step that stays shown or hidden gets no
            // repeated call.
            if (fragment.getUserVisibleHint() != shown) {
                fragment.setUserVisibleHint(shown);
            }
        }
    }

    @Override
    public void OnContinueClick() {
        // With ten steps, Continue on indices 0 to 8 advances; on 9, the photo step, it submits.
        if (mCurrentIndex < mFragmentsList.size() - 1) {
            showPage(mCurrentIndex + 1);
        } else {
            register();
        }
    }

    @Override
    public void onBackPressed() {
        // The shown step is told about Back on every press, before the page moves, including on
        // the first step.
        mFragmentsList.get(mCurrentIndex).backPress();
        // On step 0, Back falls through to the default handling and leaves the activity.
        if (mCurrentIndex > 0) {
            showPage(mCurrentIndex - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates the account from the steps' answers: the new user is saved and signed in to chat,
     * and Main opens. An error about a step's field goes back to that step and shows there.
     */
    private void register() {
        // Dismissed in onFinish below.
        mProgressDialog.show();
        final RegisterBean bean = RegisterBean.getInstance();
        // A sign-up after a Facebook login links the Facebook account.
        final FacebookBean facebook = isFromFacebook ? FacebookBean.getInstance() : null;
        HttpApiClient.register(bean, facebook).enqueue(new CustomCallBack<UserBean>() {
            @Override
            public void onSuccess(Call<UserBean> call, UserBean user) {
                // The password typed in its step, and for a Facebook sign-up the Facebook token,
                // are added to the returned user before it is saved.
                user.setPassword(bean.getPassword());
                if (facebook != null) {
                    user.setFacebookToken(facebook.getFacebook_token());
                }
                saveUser(user);
                // Starts the chat login with the user just saved, then opens Main and closes
                // sign-up.
                RestClient.login(StartServiceType.TYPE.LOGIN.toString());
                ActivityUtils.getInstance().openPageMain(mContext, true, false);
                finish();
            }

            @Override
            public void onError(BaseBean error) {
                // Maps the error code to a step: 118 gives the e-mail step, 119 the username step,
                // and anything else -1 and a toast; for example, 119 sets page to 2.
                int page = ERROR_EMAIL_EXISTS.equals(error.getErrcode()) ? emailPageIndex
                        : ERROR_USERNAME_TAKEN.equals(error.getErrcode()) ? usernamePageIndex : -1;
                if (page < 0) {
                    ToastUtils.textToast(mContext, error.getErrmsg());
                } else {
                    // showPage moves mCurrentIndex too, so Continue from the corrected step walks
                    // forward through the later steps again before the next submit.
                    showPage(page);
                    mFragmentsList.get(page).showError(error.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                // The base callback's handling runs first, then the generic toast.
                super.onFailure(call, t);
                ToastUtils.textToast(R.string.request_failed);
            }

            @Override
            public void onFinish(Call<UserBean> call) {
                mProgressDialog.dismiss();
            }
        });
    }
}
