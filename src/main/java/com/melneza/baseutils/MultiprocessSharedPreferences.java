/*
 * Passes name and mode straight to Context.getSharedPreferences, so callers get the standard
 * preferences object; no cross-process syncing is added here.
 */
package com.melneza.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences for SharePreferenceUtil. The app runs in one process, so these are the context's own preferences.
 */
public class MultiprocessSharedPreferences {
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
