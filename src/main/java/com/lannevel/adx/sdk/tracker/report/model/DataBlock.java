/*
 * Holds stored event JSON strings and their row ids in two lists that add always fills together,
 * so index i of one list matches index i of the other.
 */
package com.lannevel.adx.sdk.tracker.report.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of stored events and the row ids they came from.
 */
public class DataBlock {
    private final List<String> event = new ArrayList<>();
    private final List<String> eventIds = new ArrayList<>();

    public void add(String id, String eventJson) {
        eventIds.add(id);
        event.add(eventJson);
    }

    public List<String> getEvent() {
        return event;
    }

    public List<String> getEventIds() {
        return eventIds;
    }
}
