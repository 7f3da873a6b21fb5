/*
 * Separates the tracker's entry points from their implementation: BoxTrackerSdk forwards each call
 * to an object of this type. The interface is package-private, so only code in this package can
 * implement it or call it.
 */
package com.lannevel.adx.sdk.tracker.report.core;

import java.util.Map;

/**
 * What BoxTrackerSdk hands each call to.
 */
interface BoxTrackerManager {
    boolean onInit();

    void onSend();

    void onStore();

    void onRelease();

    void onRecordAppStart();

    void startSchedule();

    void onRecordPagePause(Map parameters);

    void onRecordPageResume(String pageValue, Map parameters);

    void onRecordAppEnd();

    void onInitPage(Map<String, String> parameters, String... pageValue);

    void onInitEvent(String eventValue);

    void onEventParameter(String... parameters);

    void onEvent(String eventValue, Map<String, String> parameters);
}
