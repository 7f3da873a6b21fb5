/*
 * Initializes the TTAdSdk once and then hands out its TTAdManager. init delegates to doInit, which
 * builds a TTAdConfig from the given appId, the app name from GlobalConfig and the debug flag from
 * AdTool, then sets sInit so later init calls do nothing.
 */
package com.lannevel.union.sdk.source.smb;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.GlobalConfig;

public class SMBAdManagerHolder {

    /**
     * Set only after TTAdSdk.init returns, so if init throws, this stays false and a later init
     * call tries again.
     */
    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, String appId) {
        doInit(context, appId);
    }

    private static void doInit(Context context, String appId) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context, appId));
            sInit = true;
        }
    }

    private static TTAdConfig buildConfig(Context context,String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(GlobalConfig.getAppName(AdTool.getAdTool().getContext()))
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .titleBarTheme(1)//落地页主题
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(AdTool.getAdTool().isDebug()) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();
    }



}
