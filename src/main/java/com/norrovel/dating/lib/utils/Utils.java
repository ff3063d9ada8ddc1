package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.os.Bundle;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.corepage.CorePageManager;

/**
 * App-wide steps.
 */
public class Utils {
    /**
     * Signs the user out: forgets the saved user and opens the page with the bundle. The flag is
     * the callers'; no step here depends on it.
     */
    public static void logout(Context context, Bundle bundle, String pageName, boolean flag) {
        App.saveUser(null);
        CorePageManager.getInstance().openPage(context, pageName, bundle);
    }
}
