package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.http.RestClient;

import java.util.Calendar;

public class Utils {
    /**
     * The age in whole years today of someone born on that date (month 1-12).
     */
    public static int calculateAge(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int monthNow = now.get(Calendar.MONTH) + 1;
        // Not yet had this year's birthday.
        if (monthNow < month || (monthNow == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /**
     * Signs the user out and opens the Login page as the only screen.
     */
    public static void logout(Context context) {
        logout(context, null, "Login", true);
    }

    /**
     * Forgets the saved user, closes the chat connection and opens the page with the extras; with
     * clearTask the page becomes the only screen of the task.
     */
    public static void logout(Context context, Bundle bundle, String pageName, boolean clearTask) {
        App.saveUser(null);
        RestClient.closeIMConnection();
        Intent intent = CorePageManager.getInstance().getPageIntent(context, pageName, bundle);
        if (intent == null) {
            return;
        }
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }
}
