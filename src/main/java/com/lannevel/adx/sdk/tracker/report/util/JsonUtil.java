/*
 * Only the fields named in EVENT_PARAMS pass from each stored event into the upload, in the order
 * of the block's events. EVENT_PARAMS must be set before getJsonObject runs, because the loop
 * reads it directly.
 */
package com.lannevel.adx.sdk.tracker.report.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.lannevel.adx.sdk.tracker.report.model.DataBlock;

import java.util.Map;

/**
 * Builds the upload of a DataBlock: the app and session, the global parameters, and each event's fields.
 */
public class JsonUtil {
    public static String[] EVENT_PARAMS;

    public static JSONObject getJsonObject(DataBlock dataBlock) {
        JSONObject upload = new JSONObject();
        upload.put("app_id", BoxTracker.APP_ID);
        upload.put("session_id", BoxTracker.getSessionId());
        Map<String, String> global = BoxTracker.getGlobalParams();
        // The global parameters go into a new map, and the "global" key is left out when there are
        // none.
        if (global != null) {
            upload.put("global", new JSONObject(new java.util.HashMap<String, Object>(global)));
        }
        JSONArray events = new JSONArray();
        for (String stored : dataBlock.getEvent()) {
            JSONObject event = JSONObject.parseObject(stored);
            JSONObject sent = new JSONObject();
            for (String field : EVENT_PARAMS) {
                if (event.containsKey(field)) {
                    sent.put(field, event.get(field));
                }
            }
            events.add(sent);
        }
        upload.put("events", events);
        return upload;
    }
}
