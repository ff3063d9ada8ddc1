package com.norrovel.dating.lib.utils;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.app.App;

/**
 * Small values the app keeps between runs, in the ACache.
 */
public class CacheUtils {
    private static final CacheUtils instance = new CacheUtils();

    public static CacheUtils getInstance() {
        return instance;
    }

    public void putInstagramAccessToken(String token) {
        ACache.get(App.getInstance()).put("instagram_access_token", token);
    }

    /**
     * Keeps the state of the last chat login, an IMType.IMLOGINTYPE name.
     */
    public void setIMLoginState(String state) {
        ACache.get(App.getInstance()).put("im_login_state", state);
    }
}
