/*
 * One global filter for all callers: any tap within 500 ms of the previous call counts as fast.
 */
package com.lannevel.box.utils;

import android.os.SystemClock;

/**
 * Drops a tap that comes within half a second of the last one.
 */
public class ClickFilter {
    private static long lastClick = -1000;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < 500;
        // The time is updated even for a dropped tap, so taps 400 ms apart keep being dropped.
        lastClick = now;
        return fast;
    }
}
