/*
 * Writes each analytics event as an info line under the "Analytics" tag; timed events mark their
 * start and end with a suffix, and parameter maps are appended in their string form.
 */
package com.norrovel.dating.lib.analysis;

import android.util.Log;

import java.util.Map;

/**
 * Records the app's analytics events to the log.
 */
public class AnalyticsHelper {
    private static final String TAG = "Analytics";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, boolean timed) {
        Log.i(TAG, event + (timed ? " (timed start)" : ""));
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public static void endTimedEvent(String event) {
        Log.i(TAG, event + " (timed end)");
    }
}
