/*
 * A single process-wide instance. init must run first: it stores the context, records each
 * source's key from AppKeyImpl in an EnumMap and starts the two network holders that take keys
 * here. Before init, getContext returns null and the id map is empty. The download map and the
 * reward wrapper exist from construction and are shared by all callers.
 */
package com.lannevel.union.sdk;

import android.content.Context;

import com.lannevel.adx.sdk.base.appkey.AppKeyImpl;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdDownloadModel;
import com.lannevel.union.sdk.source.smb.SMBAdManagerHolder;
import com.lannevel.union.sdk.source.tt.TTAdManagerHolder;
import com.lannevel.union.sdk.wapper.adreward.RewardWrapper;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The union SDK's own state: the app's context, its app id with each ad network, the downloads of advertised apps,
 * and the reward ad entry. init starts the networks' SDKs with the app's keys.
 */
public class AdGlobalManager {
    private static final AdGlobalManager instance = new AdGlobalManager();
    private Context context;
    /**
     * The EnumMap keeps one id per source, so a second init overwrites each entry.
     */
    private final Map<AdConstant.AdSource, String> appIdMap = new EnumMap<>(AdConstant.AdSource.class);
    private final DownloadManager downloadManager = new DownloadManager();
    private final RewardWrapper rewardWrapper = new RewardWrapper();

    public static AdGlobalManager getInstance() {
        return instance;
    }

    public void init(Context context, AppKeyImpl keys) {
        this.context = context;
        appIdMap.put(AdConstant.AdSource.TT, keys.ttKey());
        appIdMap.put(AdConstant.AdSource.GDT, keys.gdtKey());
        appIdMap.put(AdConstant.AdSource.SSP, keys.sspKey());
        appIdMap.put(AdConstant.AdSource.ADX, keys.adxKey());
        appIdMap.put(AdConstant.AdSource.SMB, keys.smbKey());
        // Only TT and SMB are started here; the other sources' keys are only recorded in the map.
        TTAdManagerHolder.init(context, keys.ttKey());
        SMBAdManagerHolder.init(context, keys.smbKey());
    }

    public Context getContext() {
        return context;
    }

    public Map<AdConstant.AdSource, String> getAppIdMap() {
        return appIdMap;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public RewardWrapper getRewardWrapper() {
        return rewardWrapper;
    }

    /** The advertised apps being downloaded, by package name, until they install. */
    public static class DownloadManager {
        /**
         * A ConcurrentHashMap, so several threads can read and write it; it rejects null keys and
         * null values.
         */
        private final Map<String, AdDownloadModel> downloadMap = new ConcurrentHashMap<>();

        public Map<String, AdDownloadModel> getDownloadMap() {
            return downloadMap;
        }
    }
}
