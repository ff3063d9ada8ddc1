package com.norrovel.dating.lib.utils;

import android.text.TextUtils;

/**
 * Text helpers.
 */
public class StringUtils {
    /**
     * "city, state, country", leaving out the empty parts.
     */
    public static String getAddressString(String country, String state, String city) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{city, state, country}) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(sb.length() > 0 ? ", " : "").append(part);
            }
        }
        return sb.toString();
    }
}
