/*
 * Starts a Facebook log-in for the public profile and email as soon as the screen is built, and
 * turns its outcome into this activity's result before finishing; the caller reads the result code
 * and, after an error, the extra code.
 */
package com.norrovel.dating.lib.activity;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.norrovel.dating.lib.app.BaseActivity;

import java.util.Arrays;

/**
 * Runs the Facebook log-in. RESULT_OK leaves the current access token set; a cancel gives
 * RESULT_CANCELED, a failure RESULT_CANCELED with "extra_facebook_login_error_code" 404.
 */
public class FbOauthActivity extends BaseActivity {
    @Override
    protected void initUI() {
        // Registered before the log-in starts; each of the three outcomes sets a result and then
        // finishes the screen.
        LoginManager.getInstance().registerCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                setResult(Activity.RESULT_CANCELED, new Intent().putExtra("extra_facebook_login_error_code", 404));
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }
}
