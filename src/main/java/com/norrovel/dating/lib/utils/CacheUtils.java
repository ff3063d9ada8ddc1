package com.norrovel.dating.lib.utils;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.app.App;

/**
 * Values the app keeps between runs, in the ACache.
 */
public class CacheUtils {
    private static final CacheUtils instance = new CacheUtils();

    public static CacheUtils getInstance() {
        return instance;
    }

    public void putInstagramAccessToken(String token) {
        ACache.get(App.getInstance()).put("instagram_access_token", token);
    }
}
