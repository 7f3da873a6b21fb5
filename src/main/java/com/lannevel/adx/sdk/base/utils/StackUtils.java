/*
 * Gives SDK code a single place to ask for the foreground Activity. It keeps no state of its own:
 * each call asks ActivityManagerUtils again, so the answer follows whatever that tracker holds.
 */
package com.lannevel.adx.sdk.base.utils;

import android.app.Activity;

import com.lannevel.box.utils.ActivityManagerUtils;

/**
 * The Activity in front, for the SDK's screens; the app keeps it.
 */
public class StackUtils {
    private static final StackUtils instance = new StackUtils();

    public static StackUtils getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return ActivityManagerUtils.getInstance().getCurrentActivity();
    }
}
