/*
 * Builds the tracker's rows and writes them through DataAccess. Each kind of row, whether app
 * action, page or event, fills a different text field of BoxNote and leaves the others empty. The
 * pending event, pending page and current page id are shared static state, guarded by the class
 * lock on the synchronized methods. An open event or page is written only when the next one of its
 * kind begins, or when storeEvents or storePage is called.
 */
package com.lannevel.adx.sdk.tracker.report.db.helper;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lannevel.adx.sdk.tracker.report.db.database.BoxNote;
import com.lannevel.adx.sdk.tracker.report.db.database.DataAccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the tracker's calls into stored rows: app actions, page entries and events. An event opened by
 * initEvent(String) collects its parameters through onEvent until storeEvents stores it; a page entry is stored
 * when the next page begins or storePage runs. The page in front is the referrer of the next one.
 */
public class DataConstruct {
    private static final String PREFS = "box_tracker";
    private static final String KEY_REFER_PAGE = "refer_page_id";
    /**
     * Held until storeEvents runs or the next initEvent(String) replaces it.
     */
    private static JSONObject pendingEvent;
    private static JSONObject pendingPage;
    /**
     * Stamped on every event as its page_id. It is "" until the first initPage.
     */
    private static String currentPageId = "";

    public static synchronized void storeAppAction(String action) {
        // Every row gets the current wall-clock time in milliseconds.
        JSONObject json = record();
        json.put("action", action);
        DataAccess.getInstance().insertNote(new BoxNote(null, json.toJSONString(), "", "", ""));
    }

    /**
     * Writes the event at once and leaves any pending event untouched.
     */
    public static synchronized void initEvent(String eventId, Map parameters) {
        JSONObject json = event(eventId);
        // The parameters are copied into a new HashMap, so the stored JSON does not share the
        // caller's map.
        json.put("params", parameters == null ? new JSONObject() : new JSONObject(new HashMap<String, Object>(parameters)));
        storeEvent(json);
    }

    public static synchronized void initEvent(String eventId) {
        // The previous pending event is written first, so opening a new one never loses it.
        storeEvents();
        pendingEvent = event(eventId);
        pendingEvent.put("params", new JSONObject());
    }

    public static synchronized void onEvent(String key, String value) {
        // A parameter that arrives with no pending event is dropped.
        if (pendingEvent != null) {
            pendingEvent.getJSONObject("params").put(key, value);
        }
    }

    public static synchronized void storeEvents() {
        if (pendingEvent != null) {
            storeEvent(pendingEvent);
            pendingEvent = null;
        }
    }

    public static synchronized void initPage(Context context, String page, String type, Map<String, String> parameters) {
        // The previous page is written first, so a page entry is never overwritten before it is
        // stored.
        storePage();
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        pendingPage = record();
        pendingPage.put("page_id", page);
        pendingPage.put("type", type);
        // The referrer is kept in shared preferences, so it survives restarts. The first page ever
        // stored gets "".
        pendingPage.put("refer_page_id", prefs.getString(KEY_REFER_PAGE, ""));
        pendingPage.put("params", parameters == null ? new JSONObject() : new JSONObject(new HashMap<String, Object>(parameters)));
        // apply writes in the background. This page becomes the referrer of the next initPage.
        prefs.edit().putString(KEY_REFER_PAGE, page).apply();
        currentPageId = page;
    }

    public static synchronized void storePage() {
        if (pendingPage != null) {
            DataAccess.getInstance().insertNote(new BoxNote(null, "", pendingPage.toJSONString(), "", ""));
            pendingPage = null;
        }
    }

    public static void clearReferPageId(Context context) {
        // Once this runs, the next page is stored with "" as its referrer.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_REFER_PAGE).apply();
    }

    public static void deleteData(List<String> eventIds) {
        DataAccess.getInstance().deleteAllNote(eventIds);
    }

    private static JSONObject record() {
        JSONObject json = new JSONObject();
        json.put("time", System.currentTimeMillis());
        return json;
    }

    private static JSONObject event(String eventId) {
        JSONObject json = record();
        json.put("event_id", eventId);
        json.put("page_id", currentPageId);
        return json;
    }

    private static void storeEvent(JSONObject json) {
        DataAccess.getInstance().insertNote(new BoxNote(null, "", "", json.toJSONString(), ""));
    }
}
