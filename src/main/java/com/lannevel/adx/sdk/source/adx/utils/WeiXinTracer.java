/*
 * Checks whether two fixed package names are installed, by asking PackageUtils with the SDK's
 * context. AdTool must be set up before either method is called.
 */
package com.lannevel.adx.sdk.source.adx.utils;

import com.lannevel.adx.sdk.AdTool;

/**
 * Whether the apps that an ad's deep links open are on the device.
 */
public class WeiXinTracer {
    public static boolean checkWeiXinLogin() {
        return PackageUtils.checkAppInstalled(AdTool.getAdTool().getContext(), "com.tencent.mm");
    }

    public static boolean checkQQLogin() {
        return PackageUtils.checkAppInstalled(AdTool.getAdTool().getContext(), "com.tencent.mobileqq");
    }
}
