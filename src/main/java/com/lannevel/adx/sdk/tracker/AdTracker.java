/*
 * Sends the SDK's ad events along two paths. The named events are flattened into string fields and
 * given to BoxTracker, which stores them and later passes batches to upload. An ad's own tracker
 * URLs are simply requested at once through call. The event helpers always build the fields in the
 * same order, so extra values replace params fields that have the same key.
 */
package com.lannevel.adx.sdk.tracker;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdCommonItem;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.melneza.retrofithttp.RetrofitHttpManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The ad events: each is recorded by the tracker (BoxTracker) with the request's fields, and uploaded with the
 * others in batches; an ad's own tracker URLs (impression, play finish, download) are called as they happen.
 */
public class AdTracker {
    /** Where the tracker's batches go. */
    public static final String REPORT_URL = "http://conf.adserver.example/appclient/report";
    /** How many stored events make a batch. */
    public static final int BATCH_SIZE = 50;
    /**
     * A default Gson, used only to turn request params into a JSON tree.
     */
    private static final Gson GSON = new Gson();

    /** Uploads one batch; the tracker calls it on its own thread. */
    public static void upload(String json) {
        Request request = new Request.Builder().url(REPORT_URL)
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json)).build();
        // The response is closed by the try block even though only its status code is read.
        try (Response response = RetrofitHttpManager.getClient().newCall(request).execute()) {
            L.e("report uploaded: " + response.code());
        } catch (IOException e) {
            L.e("report upload failed: " + e.getMessage());
        }
    }

    /**
     * Null params give an empty map. Values that are objects or arrays are stored as their JSON
     * text, so a list field becomes ["a","b"].
     */
    private static Map<String, String> fields(AdRequestParams params) {
        Map<String, String> fields = new HashMap<>();
        if (params != null) {
            // each value as the params hold it: 55100, not Gson's 55100.0
            for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(params).getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                fields.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return fields;
    }

    private static void event(String name, AdRequestParams params) {
        BoxTracker.onEvent(name, fields(params));
    }

    private static void event(String name, long slotId, AdCommonItem item, Map<String, String> extra) {
        // With no item, the event still carries the slot id and any extra values, but no params
        // fields.
        Map<String, String> fields = fields(item == null ? null : item.adRequestParams);
        fields.put(AdConstant.AdEventKey.SLOT_ID, String.valueOf(slotId));
        if (item != null && item.nativeAdItem != null) {
            fields.put(AdConstant.AdEventKey.ADX_ID, String.valueOf(item.nativeAdItem.getUuid()));
        }
        // Extra values are added last, so they replace a params field with the same key.
        fields.putAll(extra);
        BoxTracker.onEvent(name, fields);
    }

    /** Calls each of an ad's tracker URLs once. */
    private static void call(List<String> urls) {
        // A null list calls nothing. Each url is queued on its own, so a slow or failing one does
        // not hold up the rest.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            try {
                RetrofitHttpManager.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        L.e("tracker url failed: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The body is never read, but the response must be closed to release its
                        // connection.
                        response.close();
                    }
                });
            } catch (IllegalArgumentException e) {
                // Request.Builder rejects a malformed url with IllegalArgumentException. Catching
                // it for each url lets the loop go on with the remaining ones.
                L.e("bad tracker url: " + url);
            }
        }
    }

    /**
     * Each on…Event method below records one AdConstant event with every field of the params, or
     * with no fields when params is null.
     */
    public static void onSlotEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_SLOT, params);
    }

    public static void onRealSlotEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_REAL_SLOT, params);
    }

    public static void onFillEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_FILL, params);
    }

    public static void onNoFillEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_NO_FILL, params);
    }

    public static void onRemainEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_REMAIN, params);
    }

    public static void onShowEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_SHOW, params);
    }

    public static void onImpressEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_IMPRESS, params);
    }

    public static void onExposureEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_EXPOSURE, params);
    }

    public static void onClickEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_CLICK, params);
    }

    public static void onCloseEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_CLOSE, params);
    }

    public static void onCompleteEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_COMPLETE, params);
    }

    public static void onRewardEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_REWARD, params);
    }

    public static void onDownloadStartEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_DOWNLOAD_START, params);
    }

    public static void onInstallStartEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_INSTALL_START, params);
    }

    public static void onInstalledEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_INSTALLED, params);
    }

    public static void onLeavePageEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.B_LEAVE_PAGE, params);
    }

    public static void onWebSuccessEvent(AdRequestParams params) {
        event(AdConstant.AdEvent.AD_WEBVIEW_SUCCESS, params);
    }

    /**
     * Complaint clicks carry only the two ids given, with no request fields.
     */
    public static void onComplaintClickEvent(String slotId, String adxId) {
        Map<String, String> fields = new HashMap<>();
        fields.put(AdConstant.AdEventKey.SLOT_ID, slotId);
        fields.put(AdConstant.AdEventKey.ADX_ID, adxId);
        BoxTracker.onEvent(AdConstant.AdEvent.AD_COMPLAINT_CLICK, fields);
    }

    public static void trackEffectiveClickEvent(long slotId, AdCommonItem item, long effectiveTime) {
        Map<String, String> extra = new HashMap<>();
        // The effective time goes under the stay-time key, the same key trackStayEvent uses for
        // its duration.
        extra.put(AdConstant.AdEvent.EVENT_KEY_STAY_TIME, String.valueOf(effectiveTime));
        event(AdConstant.AdEvent.AD_EFFECTIVE_CLICK, slotId, item, extra);
    }

    public static void trackStayEvent(long slotId, AdCommonItem item, long duration) {
        Map<String, String> extra = new HashMap<>();
        extra.put(AdConstant.AdEvent.EVENT_KEY_STAY_TIME, String.valueOf(duration));
        event(AdConstant.AdEvent.AD_STAY, slotId, item, extra);
    }

    public static void trackJumpEvent(AdCommonItem item, String fromUrl, String toUrl, long duration, int status) {
        Map<String, String> extra = new HashMap<>();
        extra.put(AdConstant.AdEvent.EVENT_KEY_WEB_URL, fromUrl);
        extra.put(AdConstant.AdEvent.EVENT_KEY_DEEPLINK, toUrl);
        extra.put(AdConstant.AdEvent.EVENT_KEY_STAY_TIME, String.valueOf(duration));
        extra.put(AdConstant.AdEvent.EVENT_KEY_STATUS, String.valueOf(status));
        // Without an item the slot id is sent as 0.
        event(AdConstant.AdEvent.AD_JUMP, item == null ? 0 : item.adSlotId, item, extra);
    }

    /**
     * The event name comes from the caller, so this one method serves more than one install event.
     */
    public static void trackInstallEvent(long slotId, String event, AdCommonItem item, boolean installed, String payload) {
        Map<String, String> extra = new HashMap<>();
        extra.put(AdConstant.AdEventKey.IS_APP, String.valueOf(installed));
        extra.put(AdConstant.AdEventKey.SOURCE, String.valueOf(payload));
        event(event, slotId, item, extra);
    }

    public static void trackShowAction(List<String> impTrackers, long slotId) {
        call(impTrackers);
    }

    public static void trackCompleteAction(List<String> finishPlayTrackers, long slotId) {
        call(finishPlayTrackers);
    }

    public static void trackDownloadAction(List<String> downloadTrackers, int action, String clickId, long slotId) {
        call(downloadTrackers);
    }

    /** What the complaint page's script reports. */
    public static class JSTracker {
        @JavascriptInterface
        public void onComplaintSubmit(String slotId, String adxId, String reason) {
            Map<String, String> fields = new HashMap<>();
            fields.put(AdConstant.AdEventKey.SLOT_ID, slotId);
            fields.put(AdConstant.AdEventKey.ADX_ID, adxId);
            // The reason the user chose is stored under the TYPE key.
            fields.put(AdConstant.AdEventKey.TYPE, reason);
            BoxTracker.onEvent(AdConstant.AdEvent.AD_COMPLAINT_SUBMIT, fields);
        }
    }
}
