/*
 * STAND-IN for the Facebook Android SDK (a sign-in service, not rebuilt here). Only the members the
 * app calls; sign-in and Graph requests are answered by the stub backend (stubs/backend) at the
 * address given to FacebookSdk.setFacebookDomain.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
