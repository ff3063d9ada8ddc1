/*
 * STAND-IN for the Facebook Android SDK (a sign-in service, not rebuilt here). Only the members the
 * app calls; sign-in and Graph requests are answered by the stub backend (stubs/backend) at the
 * address given to FacebookSdk.setFacebookDomain.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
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

    public String getUserId() {
        return userId;
    }
}
