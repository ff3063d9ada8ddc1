package com.norrovel.dating.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrovel.dating.lib.corepage.CorePageManager;

public class ActivityUtils {
    private static final ActivityUtils instance = new ActivityUtils();

    public static ActivityUtils getInstance() {
        return instance;
    }

    public void openPage(Context context, String pageName, Bundle extras) {
        CorePageManager.getInstance().openPage(context, pageName, extras);
    }

    /**
     * Opens the Main page; with clearTask it becomes the only screen of the task. The pattern lock
     * is not part of this app, so isSupportPatternLock changes nothing.
     */
    public void openPageMain(Context context, boolean clearTask, boolean isSupportPatternLock) {
        Intent intent = CorePageManager.getInstance().getPageIntent(context, "Main", null);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    public void switchActivity(Activity activity, Class<?> target, Bundle extras, int flags) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        activity.startActivity(intent);
    }
}
