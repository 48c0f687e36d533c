/*
 * Holds two process-wide executors built at class load, an unbounded cached pool and a
 * three-thread fixed pool; each getter returns the same instance.
 */
package com.cmcm.ad.video;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    private static ExecutorService cachedPool = Executors.newCachedThreadPool();
    private static ExecutorService fixedPool = Executors.newFixedThreadPool(3);

    public static ExecutorService getCachedPool() {
        return cachedPool;
    }

    public static ExecutorService getFixedPool() {
        return fixedPool;
    }

}
