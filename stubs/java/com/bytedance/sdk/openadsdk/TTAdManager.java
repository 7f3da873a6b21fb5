package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for Pangle (TT), ByteDance's ad SDK, which no registry here serves and which is an ad service: 
 * the started SDK.
 */
public class TTAdManager {
    final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, config);
    }
}
