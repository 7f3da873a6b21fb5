/*
 * Connects a loaded reward video to the screen that plays it. The loader caches the ad under its
 * hash code, showRewardVideoAd starts a screen and passes it that hash, and the screen then takes
 * the ad out with useRewardVideoAd. The map is concurrent, so these calls can come from different
 * threads.
 */
package com.lannevel.adx.sdk.helper;

import android.app.Activity;
import android.content.Intent;

import com.lannevel.adx.sdk.base.model.AdAdxDate;
import com.lannevel.adx.sdk.source.adx.ui.RewardVideoActivity;
import com.lannevel.adx.sdk.source.adx.ui.RewardVideoLandscapeActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded reward videos, by their hash code, until their screen takes them.
 */
public class AdxHelper {
    private static final Map<Integer, AdAdxDate> rewardVideoAds = new ConcurrentHashMap<>();

    public static void cacheRewardVideoAd(AdAdxDate ad) {
        // Keyed by hashCode, so callers must keep this exact value to reach the ad again. A second
        // ad with the same hash code replaces the first.
        rewardVideoAds.put(ad.hashCode(), ad);
    }

    /** Takes the cached ad out; null when there is none. */
    public static AdAdxDate useRewardVideoAd(int hash) {
        return rewardVideoAds.remove(hash);
    }

    /** Opens the reward video screen for the cached ad, in the orientation that was asked for. */
    public static void showRewardVideoAd(Activity activity, int hash) {
        // Reads with get, not remove, so the ad stays cached until the started screen calls
        // useRewardVideoAd.
        AdAdxDate ad = rewardVideoAds.get(hash);
        if (ad == null) {
            return;
        }
        // An orientation of 0 picks the landscape screen. Any other value, or missing request
        // params, gives the portrait screen.
        boolean landscape = ad.getAdRequestParams() != null && ad.getAdRequestParams().getOrientation() == 0;
        Intent intent = new Intent(activity, landscape ? RewardVideoLandscapeActivity.class : RewardVideoActivity.class);
        // The screen reads this extra to find the hash it must pass to useRewardVideoAd.
        intent.putExtra("ad_cache_index", hash);
        activity.startActivity(intent);
    }
}
