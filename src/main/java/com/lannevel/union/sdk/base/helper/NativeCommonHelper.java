/*
 * A template for one source: init stores an AdConfig, and the final loadAd passes it, together
 * with the caller's arguments, to the subclass's loadNative. A loadAd call before init passes a
 * null config.
 */
package com.lannevel.union.sdk.base.helper;

import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.union.sdk.base.listener.OnNativeAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;

/**
 * A source's native ad loader: init gives it the config that each load then uses.
 */
public abstract class NativeCommonHelper {
    private AdConfig config;

    public void init(AdConfig config) {
        this.config = config;
    }

    public final void loadAd(AdRequestParams adRequestParams, long tolerateTimeOut, OnNativeAdListener listener, OnRemnantListener onRemnantListener) {
        loadNative(adRequestParams, config, tolerateTimeOut, listener, onRemnantListener);
    }

    /**
     * Implemented per source; config is the one from the latest init, so a second init changes
     * later loads.
     */
    protected abstract void loadNative(AdRequestParams adRequestParams, AdConfig config, long tolerateTimeOut, OnNativeAdListener listener, OnRemnantListener onRemnantListener);
}
