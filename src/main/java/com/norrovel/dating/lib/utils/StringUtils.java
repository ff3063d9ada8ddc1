package com.norrovel.dating.lib.utils;

import android.text.TextUtils;

import com.norrovel.dating.lib.R;

/**
 * Filters and formats of the texts users type and see.
 */
public class StringUtils {
    /**
     * The text without its spaces: e-mail addresses and usernames hold none.
     */
    public static String StringFilterNameSpace(String str) {
        return str.replaceAll("\\s", "");
    }

    /**
     * A password has 6 to register_password_limit characters and no spaces.
     */
    public static boolean passwordFormat(String password) {
        return password.length() >= 6 && password.length() <= ViewUtils.getInteger(R.integer.register_password_limit)
                && !password.matches(".*\\s.*");
    }

    /**
     * A username is made of letters, digits, '_' and '-'.
     */
    public static boolean usernameFormat(String username) {
        return username.matches("[\\p{L}\\p{N}_-]+");
    }

    /**
     * The text without its parenthesised notes: "Kids (under 18);Pets" gives "Kids;Pets".
     */
    public static String liveWithNoParenthese(String text) {
        return text.replaceAll("\\s*\\([^)]*\\)", "");
    }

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
