/*
 * Polling helpers for Robolectric tests. The app's network calls finish on other threads and post
 * their results to the main looper, which does not run unless a test drives it.
 */
package com.lannevel.box;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melneza.retrofithttp.RetrofitHttpManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Runs the main looper until a condition holds: the app's requests answer on other threads and post back to it. The
 * looper's clock moves on with the wait, so the app's timers run too.
 */
public final class Await {
    private Await() {
    }

    /** Waits until the app's requests have all answered and their answers have run. */
    public static void requestsDone() {
        // True once the shared Retrofit client's OkHttp dispatcher has no running call and the
        // main looper has no due task, so every answer has also been handled.
        until(() -> RetrofitHttpManager.getClient().dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static void until(BooleanSupplier condition) {
        until(condition, () -> "");
    }

    /** As until(condition), with what to report when the condition is not met. */
    public static void until(BooleanSupplier condition, Supplier<String> state) {
        // The deadline is 10 s of real time. The looper's own clock is moved forward separately by
        // idleFor.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the looper's clock 20 ms ahead and runs whatever is due. The app's timers move
            // forward by 20 ms each pass, not in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s " + state.get());
            }
            try {
                // Sleeping in real time gives network threads time to finish and post back before
                // the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
