/*
 * Holds the SDK's own ad logic. It builds the bid request body from the request params plus device
 * fields, and it checks configs and bids before they are used. adClick turns a click into tracker
 * calls and then either a system download or the in-app landing page. Click state is shared:
 * adClick records the last clicked ad, and clearAD resets it.
 */
package com.lannevel.adx.sdk.source.adx;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.google.gson.JsonObject;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.configs.GlobalConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdCommonItem;
import com.lannevel.adx.sdk.base.model.AdItem;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.source.adx.ui.X5WebViewActivity;
import com.lannevel.adx.sdk.tracker.AdTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's own ad logic: the bid request body, what a bid is, what a click does, and the ads kept per slot.
 */
public class AdUtils {
    /**
     * The link action that starts a download instead of opening the landing page.
     */
    private static final int ACTION_DOWNLOAD = 5;
    /**
     * Indexed by star count, so index 0 is the zero-star picture and index 5 the five-star one.
     */
    private static final int[] SCORES = {R.drawable.ad_score_0, R.drawable.ad_score_1, R.drawable.ad_score_2,
            R.drawable.ad_score_3, R.drawable.ad_score_4, R.drawable.ad_score_5};
    /**
     * Lists of draw-video ads keyed by slot id. This class only hands the map out through
     * getAdMap; callers fill it and read it.
     */
    private static final HashMap<Long, List<LiquidDrawVideoAd>> adMap = new HashMap<>();
    /**
     * Set by adClick before any tracking, and set back to null only by clearAD.
     */
    private static AdCommonItem lastClickedAd;

    /** The bid request: the request's fields and the device's. */
    public static String generateRequestBody(AdRequestParams params) {
        // AdTool must be set up first, because both the context and the device values come from
        // it.
        Context context = AdTool.getAdTool().getContext();
        // Field names become lower case with underscores, so a field adSlotId is sent as
        // "ad_slot_id".
        JsonObject body = new com.google.gson.GsonBuilder()
                .setFieldNamingPolicy(com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .toJsonTree(params).getAsJsonObject();
        // The device fields are added after the params, so they replace any param property that
        // has the same name.
        body.addProperty(AdConstant.AdRequest.DEVICE_ID, AdTool.getAdTool().getDeviceId());
        body.addProperty(AdConstant.AdRequest.OAID, AdTool.getAdTool().getOaid());
        body.addProperty(AdConstant.AdRequest.OS_VERSION, GlobalConfig.getSystemVersion());
        body.addProperty(AdConstant.AdRequest.DEVICE_MODEL, GlobalConfig.getModel());
        body.addProperty(AdConstant.AdRequest.BOX_PKG_NAME, context.getPackageName());
        body.addProperty(AdConstant.AdRequest.CHANNEL_NAME, AdTool.getAdTool().getChannel());
        return body.toString();
    }

    /** 40001 with no config, 40002 when ads are off, 40006 when its slots did not parse, 0 when it can be used. */
    public static int checkAdConfig(AdConfig config) {
        // The checks run in this order, so the first failing one decides the code. A config that
        // is switched off and also has no slots gives 40002, not 40006.
        if (config == null) {
            return AdConstant.AdError.NO_CONFIG;
        }
        if (!config.isAdEnable()) {
            return AdConstant.AdError.NO_ALLOW;
        }
        if (config.getSl() == null || config.getSl().isEmpty()) {
            return AdConstant.AdError.NO_ANALYSIS;
        }
        return 0;
    }

    /** A bid with something to show. */
    public static boolean isValid(AdItem.Bid bid) {
        // Every link in the chain must be present and the asset list must not be empty. A bid with
        // an empty asset list is not valid.
        return bid != null && bid.getAdmnative() != null && bid.getAdmnative().getAssets() != null
                && !bid.getAdmnative().getAssets().isEmpty();
    }

    /** A placeholder that hands the slot to another ad network ("__sdk__tt" and the like). */
    public static boolean isSdkAd(AdItem.Bid bid) {
        // Only the prefix is checked, so a bid with ad system "__sdk__gdt" counts as a placeholder
        // too.
        return bid != null && bid.getAdSystem() != null && bid.getAdSystem().startsWith("__sdk__");
    }

    public static HashMap<Long, List<LiquidDrawVideoAd>> getAdMap() {
        return adMap;
    }

    public static AdCommonItem getLastClickedAd() {
        return lastClickedAd;
    }

    public static void clearAD() {
        lastClickedAd = null;
    }

    public static void openExternalBrowser(Context context, String url) {
        // NEW_TASK lets the browser start even when the context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Whether a landing page may open this link: its scheme is one the bid allows. */
    public static boolean isJumpAllowed(String url, List<String> jumpProtocols) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return scheme != null && jumpProtocols != null && jumpProtocols.contains(scheme);
    }

    /** The star picture for an app's market score, 0 to 5 stars. */
    public static int matchMarketScore(int star) {
        // The star count is clamped first: -1 shows the 0-star picture and 7 shows the 5-star one.
        return SCORES[Math.max(0, Math.min(5, star))];
    }

    /**
     * A click on an ad: it is recorded with the ad's click trackers, then an app download starts (its package
     * waits for its install) or the landing page opens.
     */
    public static void adClick(View anchor, AdCommonItem item, String payload, int clickPosition, LiquidAdDownloadListener downloadListener) {
        // Returns without tracking anything when there is no valid bid or no link to follow.
        if (item == null || !isValid(item.nativeAdItem) || item.nativeAdItem.getAdmnative().getLink() == null) {
            return;
        }
        lastClickedAd = item;
        Context context = anchor.getContext();
        AdItem.Bid.Admnative.Link link = item.nativeAdItem.getAdmnative().getLink();
        AdRequestParams params = item.adRequestParams;
        if (params != null) {
            // The bid is put on the params before the click event, so the recorded fields include
            // it.
            params.setAdObj(item.nativeAdItem);
            AdTracker.onClickEvent(params);
        }
        // The link's click trackers are called for every kind of click, download or landing page.
        AdTracker.trackDownloadAction(link.getClicktrackers(), link.getAction(), item.nativeAdItem.getClickId(), item.adSlotId);
        if (link.getAction() == ACTION_DOWNLOAD) {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The APK is saved as <package name>.apk in the app's own external Downloads folder,
            // through the system DownloadManager.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link.getUrl()))
                    .setTitle(link.getAppName())
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, link.getPackageName() + ".apk");
            manager.enqueue(request);
            // The clicked item is kept under its package name so the install that follows can be
            // matched to it. A second click on the same package replaces the first entry.
            AdConfig.getAdxInstall().put(link.getPackageName(), item);
            if (params != null) {
                params.setDownPackageName(link.getPackageName());
                params.setDownAppName(link.getAppName());
                params.setDownLink(link.getUrl());
                AdTracker.onDownloadStartEvent(params);
            }
            if (downloadListener != null) {
                downloadListener.onDownloadStarted();
            }
            // A download click ends here and opens no landing page.
            return;
        }
        // Everything the landing page needs travels as extras: the url, ids, texts, and the
        // package, which the page can check.
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("from", "adx");
        intent.putExtra("url", link.getUrl());
        intent.putExtra("slot_id", String.valueOf(item.adSlotId));
        intent.putExtra("adx_id", item.nativeAdItem.getUuid());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("description", item.getDescription());
        intent.putExtra(X5WebViewActivity.key_packageName, link.getPackageName());
        if (params != null) {
            intent.putExtra("userId", params.getUserId());
            intent.putExtra("effectiveTime", params.getEffectiveTime());
            if (params.getFormSubmitPatterns() != null) {
                // The patterns are copied into an ArrayList because putStringArrayListExtra
                // accepts only that type.
                intent.putStringArrayListExtra("formSubmitPatterns", new ArrayList<>(params.getFormSubmitPatterns()));
            }
        }
        // The complaint url is added only when the ADX manager has a config loaded.
        if (AdTool.getAdTool().getAdxManager().getConfig() != null) {
            intent.putExtra("complainUrl", AdTool.getAdTool().getAdxManager().getConfig().getComplainUrl());
        }
        // Android needs NEW_TASK to start an Activity from a context that is not itself an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
