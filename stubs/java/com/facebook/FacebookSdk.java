/*
 * STAND-IN for the Facebook Android SDK (a sign-in service, not rebuilt here). Only the members the
 * app calls; sign-in and Graph requests are answered by the stub backend (stubs/backend) at the
 * address given to FacebookSdk.setFacebookDomain.
 */
package com.facebook;

public final class FacebookSdk {
    private static String facebookDomain;

    /**
     * The base URL of the Graph server, e.g. http://127.0.0.1:8480/graph/ .
     */
    public static void setFacebookDomain(String domain) {
        facebookDomain = domain.endsWith("/") ? domain : domain + "/";
    }

    public static String getFacebookDomain() {
        return facebookDomain;
    }
}
