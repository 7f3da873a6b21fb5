/*
 * Makes daemon threads named after the given name plus a running count, such as "report-1" then
 * "report-2". Each thread sets its Android priority before running its task.
 */
package com.lannevel.adx.sdk.tracker.report.service;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named threads that run at the given Android priority.
 */
public class PriorityThreadFactory implements ThreadFactory {
    private final String name;
    private final int priority;
    private final AtomicInteger count = new AtomicInteger();

    public PriorityThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The priority is set inside the new thread because setThreadPriority applies to
                // the calling thread.
                android.os.Process.setThreadPriority(priority);
                runnable.run();
            }
        }, name + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
