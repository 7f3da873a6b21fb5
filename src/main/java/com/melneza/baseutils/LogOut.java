/*
 * Every method checks BuildConfig.LOG_ENABLE first, so with it off nothing reaches Logcat. The
 * one-argument debug logs under the tag LogOut.
 */
package com.melneza.baseutils;

import android.util.Log;

import com.lannevel.box.BuildConfig;

/**
 * Logging that is on only in builds with LOG_ENABLE.
 */
public class LogOut {
    private static final String TAG = "LogOut";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (BuildConfig.LOG_ENABLE) {
            // String.valueOf makes a null message print as the text null instead of passing null
            // on.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_ENABLE) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
