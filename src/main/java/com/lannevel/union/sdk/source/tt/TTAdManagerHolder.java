/*
 * Sets up the TTAdSdk ad SDK once and hands out its ad manager. init builds a TTAdConfig from the
 * given app id, the app name read through AdGlobalManager's context and the AdTool debug flag,
 * then calls TTAdSdk.init. The static flag makes later init calls do nothing, and get() refuses to
 * return a manager until init has run.
 */
package com.lannevel.union.sdk.source.tt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.GlobalConfig;

import com.lannevel.union.sdk.AdGlobalManager;

public class TTAdManagerHolder {

    /**
     * Set only after TTAdSdk.init returns, so an exception during init leaves it false and a later
     * init call tries again.
     */
    private static boolean sInit;

    /**
     * Throws RuntimeException when called before init, so init must run before any ad load that
     * goes through this holder.
     */
    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, String ttApiId) {
        doInit(context, ttApiId);
    }

    private static void doInit(Context context, String ttApiId) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context, ttApiId));
            sInit = true;
        }
    }

    private static TTAdConfig buildConfig(Context context, String ttApiId) {
        return new TTAdConfig.Builder().appId(ttApiId)
                .appName(GlobalConfig.getAppName(AdGlobalManager.getInstance().getContext()))
                .useTextureView(true)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(AdTool.getAdTool().isDebug())
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false).build();
    }
}
