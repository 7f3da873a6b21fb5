/*
 * Turns each value to text with String.valueOf before calling BoxTracker.onEvent. A null value
 * becomes "null", and a null map sends an empty one.
 */
package com.lannevel.box.boxtracker;

import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The box's events for the tracker: BoxTracker.onEvent with each value as text.
 */
public class MultiProcessBoxTracker {
    public static void onEvent(String eventId, Map<String, ?> parameters) {
        Map<String, String> values = new HashMap<>();
        if (parameters != null) {
            for (Map.Entry<String, ?> parameter : parameters.entrySet()) {
                values.put(parameter.getKey(), String.valueOf(parameter.getValue()));
            }
        }
        BoxTracker.onEvent(eventId, values);
    }
}
