/*
 * STAND-IN for the Facebook Android SDK (a sign-in service, not rebuilt here). Only the members the
 * app calls; sign-in and Graph requests are answered by the stub backend (stubs/backend) at the
 * address given to FacebookSdk.setFacebookDomain.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphHttp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;

/**
 * Sign-in: a plain dialog asks for the Facebook account's e-mail and password, which the Graph
 * server exchanges for an access token.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Takes only the callback, where the SDK's registerCallback also takes a CallbackManager.
     */
    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Clears only the access token, where the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Ignores the permissions and shows an e-mail and password dialog, where the SDK opens
     * Facebook's own log-in in its app or a browser.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("Facebook");
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(activity);
        email.setHint("Email");
        final EditText password = new EditText(activity);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final TextView error = new TextView(activity);
        Button logIn = new Button(activity);
        logIn.setText("Log In");
        form.addView(email);
        form.addView(password);
        form.addView(error);
        form.addView(logIn);
        dialog.setContentView(form);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.onCancel();
            }
        });
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = new Uri.Builder()
                        .appendQueryParameter("email", email.getText().toString())
                        .appendQueryParameter("password", password.getText().toString())
                        .build().getEncodedQuery();
                GraphHttp.request("POST", "oauth/access_token", query, new GraphHttp.Answer() {
                    @Override
                    public void onAnswer(int code, String body, IOException failure) {
                        if (failure != null) {
                            dialog.dismiss();
                            callback.onError(new FacebookException(failure.toString()));
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(body);
                            if (json.has("error")) {
                                error.setText(json.getJSONObject("error").optString("message"));
                                return;
                            }
                            AccessToken token = new AccessToken(json.getString("access_token"));
                            AccessToken.setCurrentAccessToken(token);
                            dialog.dismiss();
                            // This LoginResult is empty, where the SDK's carries the access token
                            // and the granted and declined permissions.
                            callback.onSuccess(new LoginResult());
                        } catch (JSONException e) {
                            dialog.dismiss();
                            callback.onError(new FacebookException(e.toString()));
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}
