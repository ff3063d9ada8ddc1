package com.norrovel.dating.lib.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.norrovel.dating.lib.app.App;

/**
 * Notification helpers.
 */
public class NotifyUtil {
    /**
     * Creates the notification channel of this name (Android 8+), a quiet one (no sound, no
     * pop-up) when asked, and returns its id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String createNotificationChannel(String name, boolean quiet) {
        NotificationChannel channel = new NotificationChannel(name, name,
                quiet ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);
        App.getInstance().getSystemService(NotificationManager.class).createNotificationChannel(channel);
        return name;
    }
}
