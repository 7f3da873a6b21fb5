/*
 * Runs the manager's scheduled send at a fixed period on a background Timer until stop is called.
 * Both methods are synchronized, so start and stop cannot interleave, and only one timer exists at
 * a time.
 */
package com.lannevel.adx.sdk.tracker.report.core;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the stored data at a fixed interval until stopped.
 */
class BoxTrackerPollManager {
    static boolean DEBUG = false;
    private final BoxTrackerManagerImpl manager;
    private Timer timer;

    BoxTrackerPollManager(BoxTrackerManagerImpl manager) {
        this.manager = manager;
    }

    synchronized void start(long intervalMs) {
        // Any earlier timer is cancelled first, so restarting at a new interval never leaves two
        // timers running.
        stop();
        // A daemon timer, so it never keeps the process alive on its own.
        timer = new Timer("BoxTrackerPoll", true);
        // The first run comes one full interval after start, not at once. It runs on the timer's
        // thread, not the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                manager.onScheduleTimeOut();
            }
        }, intervalMs, intervalMs);
    }

    synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
