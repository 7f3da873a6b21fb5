/*
 * Fetches the ad config once at start, turns the server's answer into an AdConfig, and uses it to
 * time and route ad requests. AdTool.initialize calls fetchConfig after storing the tool, because
 * the success callback reads the debug and remnant settings from AdTool.getAdTool(). Until the
 * answer arrives config is null: chooseAdSource returns null and getSlotTimeout falls back to
 * HttpHelper.TIMEOUT. Each load call builds fresh AdRequestParams from the slot and the current
 * user id. It hands them to an ADX helper along with config as it stands.
 */
package com.lannevel.adx.sdk;

import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.helper.ConfigHelper;
import com.lannevel.adx.sdk.base.helper.HttpCallback;
import com.lannevel.adx.sdk.base.helper.HttpHelper;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.model.AdSetting;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.source.adx.ADXDrawHelper;
import com.lannevel.adx.sdk.source.adx.ADXFeedHelper;
import com.lannevel.adx.sdk.source.adx.ADXRewardHelper;

/**
 * Keeps the ad config that it fetches from the config server, picks a slot's source by the configured weights, and
 * loads the SDK's own (ADX) reward, feed and draw ads.
 */
public class AdxManager {
    /**
     * Volatile because the HTTP callback writes it while load calls read it, possibly on other
     * threads. It is assigned only by a successful fetch.
     */
    private volatile AdConfig config;
    private String currentUserId;

    void fetchConfig() {
        HttpHelper.getInstance().httpInterface.getAdConfig().enqueue(new HttpCallback() {
            @Override
            public void OnSucceed(String result) {
                ConfigHelper helper = ConfigHelper.getInstance();
                AdSetting setting = helper.analysisAd(result);
                // An answer without data or without its As part is dropped with a log line. config
                // is left as it was, which is null on the first fetch.
                if (setting == null || setting.getData() == null || setting.getData().getAs() == null) {
                    L.e("广告配置为空");
                    return;
                }
                AdTool tool = AdTool.getAdTool();
                // Ads are enabled whenever a config arrives. Each network's part is picked out of
                // the same setting by its key: gdt, tt, ssp, adx or smb.
                config = new AdConfig().setAdSetting(setting).setAdEnable(true).setIsDebug(tool.isDebug())
                        .setRemnant(tool.isRemnant()).setRemnantSource(tool.getRemnantSource())
                        .setAdSl(setting.getData().getAs().getSl())
                        .setGDTConfig(helper.analysisAdSource(setting, "gdt"))
                        .setTTConfig(helper.analysisAdSource(setting, "tt"))
                        .setSSPConfig(helper.analysisAdSource(setting, "ssp"))
                        .setADXConfig(helper.analysisAdSource(setting, "adx"))
                        .setSMBConfig(helper.analysisAdSource(setting, "smb"));
            }

            @Override
            public void OnFailed(int code, String msg) {
                // A failure is only logged. config stays as it was, and nothing here retries.
                L.e("广告配置获取失败 " + code + " " + msg);
            }
        });
    }

    /** The config, or null until it has come. */
    public AdConfig getConfig() {
        return config;
    }

    /** The source ("adx", "tt", ...) to ask for this request's slot, chosen by weight; null without one. */
    public String chooseAdSource(AdRequestParams params) {
        AdSetting.Data.As.Sl.So so = config == null ? null : ConfigHelper.getInstance().chooseSo(config.getSl(), params.getSlotId());
        return so == null ? null : so.getId();
    }

    public long getSlotTimeout(long slotId) {
        return config == null ? HttpHelper.TIMEOUT : config.getSlotTimeout(slotId);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    /**
     * Builds a new params object per load, with the user id as it is at this moment. A later
     * setCurrentUserId does not change requests already made.
     */
    private AdRequestParams params(LiquidAdSlot slot) {
        AdRequestParams params = new AdRequestParams();
        params.setSlotId(slot.getSlotId());
        params.setUserId(currentUserId);
        params.setStartTime(System.currentTimeMillis());
        return params;
    }

    public void loadRewardVideoAd(LiquidAdSlot slot, LiquidRewardVideoAd.RewardVideoAdListener listener) {
        // Only the reward load passes the slot's timeout, which is HttpHelper.TIMEOUT before the
        // config arrives.
        new ADXRewardHelper().loadReward(params(slot), config, getSlotTimeout(slot.getSlotId()), listener);
    }

    public void loadFeedAd(LiquidAdSlot slot, LiquidFeedAd.FeedAdListener listener) {
        new ADXFeedHelper().loadFeed(params(slot), config, System.currentTimeMillis(), listener);
    }

    public void showDrawVideoAd(LiquidAdSlot slot, LiquidDrawVideoAd.DrawAdListener listener) {
        new ADXDrawHelper().loadDraw(params(slot), config, System.currentTimeMillis(), listener);
    }
}
