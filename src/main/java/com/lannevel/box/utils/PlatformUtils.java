/*
 * Asks the ad SDK's PackageUtils whether an app with the given package name is installed.
 */
package com.lannevel.box.utils;

import android.content.Context;

import com.lannevel.adx.sdk.source.adx.utils.PackageUtils;

public class PlatformUtils {
    public static boolean isInstallApp(Context context, String packageName) {
        return PackageUtils.checkAppInstalled(context, packageName);
    }
}
