/*
 * Writes error and info lines under one tag, but only while an AdTool instance exists and reports
 * debug; otherwise every call does nothing.
 */
package com.lannevel.adx.sdk.base.utils;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;

/**
 * The ad SDK's log, on when the SDK is set up in debug.
 */
public class L {
    private static final String TAG = "AdLiquid";

    private static boolean on() {
        return AdTool.getAdTool() != null && AdTool.getAdTool().isDebug();
    }

    public static void e(String msg) {
        if (on()) {
            // String.valueOf turns a null message into "null", so Log is always given a string.
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (on()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
