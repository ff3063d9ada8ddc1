package com.norrovel.dating.lib.utils;

import java.util.Calendar;

public class DateUtils {
    /**
     * The time, in milliseconds, of this moment that many years ago.
     */
    public static long getTimeMillisBeforeYear(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTimeInMillis();
    }
}
