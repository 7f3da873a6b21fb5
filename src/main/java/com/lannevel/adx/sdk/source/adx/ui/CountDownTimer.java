/*
 * Counts down on the main looper and can be paused and resumed. start turns the time left into an
 * end time; each tick works out what is left from that end time and posts the next tick. pause
 * saves what is left, and resume starts again from it. The running flag and the removal of pending
 * posts keep only one chain of ticks alive.
 */
package com.lannevel.adx.sdk.source.adx.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused and resumed: onTick every interval, onFinish at the end.
 */
public abstract class CountDownTimer {
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining;
    private long stopAt;
    private boolean running;

    /**
     * The time left comes from stopAt, not from counting ticks, so a late tick does not add drift.
     * With 5000 ms and a 1000 ms interval, ticks come near 5000, 4000, 3000, 2000 and 1000 ms,
     * then onFinish.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = stopAt - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                remaining = 0;
                onFinish();
                return;
            }
            onTick(left);
            // Waiting min(interval, left) makes the last wait end right at stopAt, so onFinish is
            // not late.
            handler.postDelayed(this, Math.min(interval, left));
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        remaining = millisInFuture;
        interval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized CountDownTimer start() {
        running = true;
        stopAt = SystemClock.elapsedRealtime() + remaining;
        // Pending ticks are removed before the new post, so calling start again does not start a
        // second chain.
        handler.removeCallbacks(tick);
        handler.post(tick);
        return this;
    }

    /** Stops the ticks and keeps the time left. */
    public final synchronized void pause() {
        if (running) {
            // If 3000 ms were left at the last start and 1200 ms have passed, 1800 ms is saved.
            // Math.max stops the value going below 0 once stopAt has passed.
            remaining = Math.max(0, stopAt - SystemClock.elapsedRealtime());
            running = false;
            handler.removeCallbacks(tick);
        }
    }

    /** Goes on from where pause stopped. */
    public final synchronized void resume() {
        // After onFinish, remaining is 0, so resume does nothing.
        if (!running && remaining > 0) {
            start();
        }
    }

    public final synchronized void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
