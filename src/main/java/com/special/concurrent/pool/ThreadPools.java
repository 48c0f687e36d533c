/*
 * Builds one shared executor when the class loads: a fixed pool of CORE_SIZE daemon threads over
 * an unbounded queue, whose idle threads, core ones included, end after 30 seconds.
 */
package com.special.concurrent.pool;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The executor the app's async tasks (news loads, ad reports) run on.
 */
public class ThreadPools {
    /**
     * The processor count is clamped to 2..4, so 8 cores gives 4 threads and 1 core gives 2.
     */
    private static final int CORE_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4));

    public static Executor executor = createExecutor();

    private static Executor createExecutor() {
        final AtomicInteger count = new AtomicInteger();
        // The unbounded queue never fills, so the pool never grows past its core size; that is why
        // core and maximum are the same.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_SIZE, CORE_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ThreadPools #" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
