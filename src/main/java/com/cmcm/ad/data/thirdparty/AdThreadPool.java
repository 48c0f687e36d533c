/*
 * Provides one process-wide TaskExecutor, created lazily with double-checked locking on poolLock;
 * its sizes come from the CPU count read once at class load. Each TaskExecutor builds its
 * ThreadPoolExecutor only on the first execute, and builds a new one if the old one has been shut
 * down, so callers never manage the pool's lifecycle. Threads come from PoolThreadFactory, which
 * names them under the adsdk-pool- prefix.
 */
package com.cmcm.ad.data.thirdparty;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广告 SDK 使用的线程池
 */

public class AdThreadPool {

    private static final String poolLock = "for";
    /**
     * volatile so that the unlocked null check in getInstance sees a fully constructed executor
     * published by another thread.
     */
    private static volatile TaskExecutor sharedExecutor;
    private static int cpuCount;

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
    }

    private static class PoolThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final int priority;
        private final String namePrefix;

        PoolThreadFactory(int priority, String namePrefix) {
            this.priority = priority;
            this.group = Thread.currentThread().getThreadGroup();
            // poolNumber is static, so each factory gets its own number. The first factory's
            // threads are named adsdk-pool-1-thread-1, adsdk-pool-1-thread-2, and so on.
            this.namePrefix = namePrefix + poolNumber.getAndIncrement() + "-thread-";
        }

        public Thread newThread(@NonNull Runnable r) {
            // A stack size of 0 leaves the size to the platform default. Threads are forced
            // non-daemon even if they inherited daemon status from the thread calling newThread.
            Thread t = new Thread(this.group, r, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            t.setPriority(this.priority);
            return t;
        }
    }

    public static class TaskExecutor {
        private static int defaultTimeout = 30;
        private int corePoolSize;
        private int maxPoolSize;
        private int keepAliveMillis;
        private ThreadPoolExecutor executor;

        public TaskExecutor(int corePoolSize, int maxPoolSize, int keepAliveMillis) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveMillis = keepAliveMillis;
        }

        public void execute(Runnable task) {
            if (task != null) {
                if (this.executor == null || this.executor.isShutdown()) {
                    synchronized (AdThreadPool.poolLock) {
                        if (this.executor == null || this.executor.isShutdown()) {
                            this.executor = this.createExecutor();
                            this.executor.allowCoreThreadTimeOut(false);
                        }
                    }
                }

                this.executor.execute(task);
            }
        }

        private ThreadPoolExecutor createExecutor() {
            // With an unbounded LinkedBlockingQueue the pool does not grow past corePoolSize
            // threads, and extra tasks wait in the queue. Priority 5 is Thread.NORM_PRIORITY.
            return new ThreadPoolExecutor(this.corePoolSize, this.maxPoolSize, this.keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new PoolThreadFactory(5, "adsdk-pool-"), new java.util.concurrent.ThreadPoolExecutor.AbortPolicy());
        }
    }

    public static TaskExecutor getInstance() {
        if (sharedExecutor == null) {
            synchronized (poolLock) {
                if (sharedExecutor == null) {
                    // core is max(cpuCount, 3) and max is max(core, 10). For example, 4 CPUs give
                    // 4 and 10, while 12 CPUs give 12 and 12. Idle threads above core are kept for
                    // 15000 ms.
                    int coreSize = cpuCount >= 3 ? cpuCount : 3;
                    int maxSize = coreSize >= 10 ? coreSize : 10;
                    sharedExecutor = new TaskExecutor(coreSize, maxSize, 15000);
                }
            }
        }

        return sharedExecutor;
    }
}
