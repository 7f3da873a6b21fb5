/*
 * Small helpers for asking Android about packages: the app's own name, and whether another app is
 * installed.
 */
package com.lannevel.adx.sdk.source.adx.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            // Flags of 0 ask only whether the package exists. A NameNotFoundException means it is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
