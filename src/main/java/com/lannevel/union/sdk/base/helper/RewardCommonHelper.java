/*
 * A template for one source's reward ad: init stores an AdConfig, and the final loadAd passes it,
 * together with the caller's arguments, to the subclass's loadReward. A load before init gets a
 * null config.
 */
package com.lannevel.union.sdk.base.helper;

import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.union.sdk.base.listener.OnRewardListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;

/**
 * A source's reward ad loader: init gives it the config that each load then uses.
 */
public abstract class RewardCommonHelper {
    private AdConfig config;

    public void init(AdConfig config) {
        this.config = config;
    }

    public final void loadAd(AdRequestParams adRequestParams, long tolerateTimeOut, OnRewardListener listener, OnRemnantListener onRemnantListener) {
        loadReward(adRequestParams, config, tolerateTimeOut, listener, onRemnantListener);
    }

    /**
     * Implemented per source; config is the one from the latest init, so a second init changes
     * later loads.
     */
    protected abstract void loadReward(AdRequestParams adRequestParams, AdConfig config, long tolerateTimeOut, OnRewardListener listener, OnRemnantListener onRemnantListener);
}
