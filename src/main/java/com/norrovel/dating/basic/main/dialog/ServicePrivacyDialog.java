/*
 * Shows a consent dialog for the service agreement and privacy policy that the user cannot dismiss
 * by back key or outside tap. Two underlined texts open the Settings page on one of two tabs.
 * Agree closes the dialog and sends consent to the server, then marks and saves the current user
 * on success. Disagree logs out of Facebook and the app when a user is signed in.
 */
package com.norrovel.dating.basic.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PpSaBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.facebook.login.LoginManager;

import retrofit2.Call;

/**
 * @Describe service and agreement
 */
public class ServicePrivacyDialog extends Dialog {

    @BindViewById
    private TextView tvServiceAgreement;

    @BindViewById
    private TextView tvPrivacyPolicy;

    @BindViewById
    private TextView tvAgreementContent;

    public ServicePrivacyDialog(Context context) {
        // Uses the shared alert dialog style when no theme is given.
        this(context, R.style.AlertDialogStyle);
    }

    public ServicePrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
        // Because of this, the dialog closes only when Agree is tapped.
        setCancelable(false);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_service_privacy, null, false);
        setContentView(contentView);
        // Views are injected after setContentView so the inflated layout is already attached to
        // the dialog.
        MasonViewUtils.getInstance(context).inject(this, contentView);
        initUI(context);
    }
    
    private void initUI(Context context) {
        // setFlags replaces every paint flag with the underline flag alone, which drops
        // anti-aliasing, so the next line turns anti-aliasing back on.
        tvServiceAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvServiceAgreement.getPaint().setAntiAlias(true);

        tvPrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacyPolicy.getPaint().setAntiAlias(true);

        // The agreement text is a format string that takes the website label as its argument.
        String content = ViewUtils.getString(R.string.service_privacy_content, ViewUtils.getString(R.string.label_web_site));
        tvAgreementContent.setText(content);
    }

    @OnClickEvent(ids = {"tvServiceAgreement", "tvPrivacyPolicy",})
    public void onAgreementLinkClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_target_page", 274);
        // The service agreement view maps to tab 272, and any other clicked view, here only the
        // privacy policy, maps to 273.
        int target = v.getId() == R.id.tvServiceAgreement ? 272 : 273;
        bundle.putInt("target_tab", target);
        ActivityUtils.getInstance().openPage(getContext(), "Settings", bundle);

    }

    /**
     * Holds the most recent consent request started by onAgreeBtnClick.
     */
    private Call call;

    @OnClickEvent(ids = {"tvDisagree", "tvAgree",})
    public void onAgreeBtnClick(View v) {
        boolean isAgree = v.getId() == R.id.tvAgree;
        if (isAgree) {
            // The dialog closes before the request is sent, so the user is not blocked by a
            // network failure.
            cancel();
            call = RestClient.checkServiceAndPrivacy(true);
            call.enqueue(new CustomCallBack<PpSaBean>() {
                @Override
                public void onSuccess(Call<PpSaBean> call, PpSaBean result) {
                    App.getCurrentUser().setAgreeServiceAndPrivacy(true);
                    App.saveUser();
                }

                // A failed request leaves the local agree flag unchanged.
                @Override
                public void onError(BaseBean result) {

                }
            });
        } else {
            // With no signed-in user, Disagree does nothing and the dialog stays open.
            if (App.getCurrentUser() != null) {
                LoginManager.getInstance().logOut();
                Utils.logout(getContext());
            }
        }
    }
}
