package com.norrovel.dating.lib.utils;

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
}
