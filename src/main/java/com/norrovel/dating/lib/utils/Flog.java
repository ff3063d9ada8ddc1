/*
 * Writes debug log lines; a null message is logged as the text "null".
 */
package com.norrovel.dating.lib.utils;

import android.util.Log;

public class Flog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
