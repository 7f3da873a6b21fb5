/*
 * Keeps one lazily created BoxTrackerSdk that forwards each call to a BoxTrackerManager.
 * initCoreSdk must run before init, which uses the manager without a null check. Every other
 * forwarding method does nothing while the manager is still null.
 */
package com.lannevel.adx.sdk.tracker.report.core;

import android.content.Context;

import java.util.Map;

class BoxTrackerSdk {

    private static final String TAG = "BoxTrackerSdk";
    /**
     * Stays null until the first initCoreSdk call, and each later call replaces it.
     */
    private BoxTrackerManager mBoxManager;

    /**
     * The JVM creates INSTANCE the first time getInstance touches this holder, and class
     * initialization locking makes that happen once across threads.
     */
    private static final class BoxInstanceHolder {
        private static final BoxTrackerSdk INSTANCE = new BoxTrackerSdk();
    }

    public static BoxTrackerSdk getInstance() {
        return BoxInstanceHolder.INSTANCE;
    }

    protected void initCoreSdk(Context ctx, Callback callback) {
        mBoxManager = new BoxTrackerManagerImpl(ctx, callback);
    }

    /**
     * Throws NullPointerException if initCoreSdk has not run yet, unlike the methods below.
     */
    protected void init() {
        mBoxManager.onInit();
    }

    protected void send() {
        if (mBoxManager != null) {
            mBoxManager.onSend();
        }
    }

    protected void store() {
        if (mBoxManager != null) {
            mBoxManager.onStore();
        }
    }

    protected void release() {
        if (mBoxManager != null) {
            mBoxManager.onRelease();
        }
    }

    protected void recordAppStart() {
        if (mBoxManager != null) {
            mBoxManager.onRecordAppStart();
        }
    }

    protected void startSchedule() {
        if (mBoxManager != null) {
            mBoxManager.startSchedule();
        }
    }

    protected void recordPagePause(Map parameters) {
        if (mBoxManager != null) {
            mBoxManager.onRecordPagePause(parameters);
        }
    }

    protected void recordPageResume(String pageValue, Map parameters) {
        if (mBoxManager != null) {
            mBoxManager.onRecordPageResume(pageValue, parameters);
        }
    }

    protected void recordAppEnd() {
        if (mBoxManager != null) {
            mBoxManager.onRecordAppEnd();
        }
    }

    protected void initEvent(String eventValue) {
        if (mBoxManager != null) {
            mBoxManager.onInitEvent(eventValue);
        }
    }

    /**
     * Passes the varargs array on unchanged, and BoxTrackerManagerImpl reads its first two
     * entries.
     */
    protected void setEventParameter(String... parameters) {
        if (mBoxManager != null) {
            mBoxManager.onEventParameter(parameters);
        }
    }

    protected void onEvent(String eventValue, Map<String, String> parameters) {
        if (mBoxManager != null) {
            mBoxManager.onEvent(eventValue, parameters);
        }
    }
}
