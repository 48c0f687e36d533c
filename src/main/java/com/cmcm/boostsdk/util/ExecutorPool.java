/*
 * Lazily creates one shared fixed pool of eight threads; the synchronized getter keeps concurrent
 * first calls from creating two pools.
 */
package com.cmcm.boostsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorPool {
    private static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(8);
        }
        return executor;
    }
}
