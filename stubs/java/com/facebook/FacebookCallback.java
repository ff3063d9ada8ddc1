/*
 * STAND-IN for the Facebook Android SDK (a sign-in service, not rebuilt here). Only the members the
 * app calls; sign-in and Graph requests are answered by the stub backend (stubs/backend) at the
 * address given to FacebookSdk.setFacebookDomain.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
