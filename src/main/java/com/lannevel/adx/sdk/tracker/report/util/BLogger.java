/*
 * Writes debug and error lines to Android's log under "BoxTracker" or a given tag, and drops every
 * line unless StaticsConfig.DEBUG is set.
 */
package com.lannevel.adx.sdk.tracker.report.util;

import android.util.Log;

import com.lannevel.adx.sdk.tracker.report.constants.StaticsConfig;

/**
 * The tracker's log, on only in debug.
 */
public class BLogger {
    private static final String TAG = "BoxTracker";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (StaticsConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (StaticsConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }
}
