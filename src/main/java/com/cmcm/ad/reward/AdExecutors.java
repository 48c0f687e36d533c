/*
 * Creates two static thread pools when the class loads and hands out the cached one, which starts
 * threads on demand.
 */
package com.cmcm.ad.reward;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdExecutors {
    private static ExecutorService cachedPool = Executors.newCachedThreadPool();
    private static ExecutorService fixedPool = Executors.newFixedThreadPool(3);

    public static ExecutorService getCachedPool() {
        return cachedPool;
    }
}
