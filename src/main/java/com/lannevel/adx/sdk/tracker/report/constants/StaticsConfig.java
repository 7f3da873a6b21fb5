/*
 * Holds the tracker's global switches and the list of stored-event fields that an upload reads.
 */
package com.lannevel.adx.sdk.tracker.report.constants;

/**
 * The tracker's settings.
 */
public class StaticsConfig {
    /**
     * Mutable and static, so a change applies to the whole process.
     */
    public static boolean DEBUG = false;

    /** The fields of a stored event that an upload sends. */
    public static String[] getEventsArray() {
        // A new array is built on each call, so changes a caller makes to it do not reach later
        // calls.
        return new String[]{"event_id", "page_id", "refer_page_id", "type", "time", "params", "action"};
    }
}
