/*
 * Builds one process-wide thread pool and exposes it for running background work. The pool is
 * created once, on the first getInstance call, through a nested holder class. Both execute and
 * getExecutor reach that same executor.
 */
package com.lannevel.adx.sdk.tracker.report.service;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BoxThreadPool {
    private static final String THREAD_NAME   = "box-stat-thread-pool";
    private static final int POOL_SIZE        = 4;
    private static final int MAX_POOL_SIZE    = 6;
    /**
     * Seconds that an idle thread above the core count stays alive before it ends.
     */
    private static final int KEEP_ALIVE_TIME  = 4;
    private final Executor mExecutor;

    private BoxThreadPool() {
        final ThreadFactory factory = new PriorityThreadFactory(THREAD_NAME, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The queue has no capacity limit. Once the four core threads are busy, new tasks wait
        // here instead of starting more threads toward the maximum of six.
        final BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>();
        mExecutor = new ThreadPoolExecutor(
                POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                workQueue,
                factory
        );
    }

    //静态内部类
    private static final class BoxThreadPoolHolder {
        private static final BoxThreadPool INSTANCE = new BoxThreadPool();
    }

    public static final BoxThreadPool getInstance() {
        return BoxThreadPoolHolder.INSTANCE;
    }

    public void execute(Runnable command) {
        mExecutor.execute(command);
    }

    public Executor getExecutor() {
        return mExecutor;
    }


}
