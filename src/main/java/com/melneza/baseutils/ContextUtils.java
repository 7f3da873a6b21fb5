/*
 * Delegates to BaseApplication.getContext, so it gives a usable context only once that class holds
 * one.
 */
package com.melneza.baseutils;

import android.content.Context;

import com.lannevel.box.BaseApplication;

/**
 * The application context for code that has none at hand.
 */
public class ContextUtils {
    public static Context getApplicationContext() {
        return BaseApplication.getContext();
    }
}
