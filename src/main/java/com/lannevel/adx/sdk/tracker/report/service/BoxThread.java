/*
 * Singleton front end that hands runnables to the shared background pool held by BoxThreadPool.
 */
package com.lannevel.adx.sdk.tracker.report.service;

import java.util.concurrent.Executor;

/**
 * 线程管理类
 */

public class BoxThread {

    private static final BoxThread BOXTHREAD = new BoxThread();

    public static BoxThread get() {
        return BOXTHREAD;
    }

    /**
     * Every call goes to that one pool, so tasks from all callers share its threads.
     */
    public void execute(Runnable runnable) {
        defaultCallbackExecutor().execute(runnable);
    }

    public Executor defaultCallbackExecutor() {
        return BoxThreadPool.getInstance().getExecutor();
    }


}
