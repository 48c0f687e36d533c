package com.alterel.cleancloud.core.base;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The worker queues the query components run on: queue 1 hands results to listeners, queue 2
 * runs the lookups that may go to the network. Each queue runs its tasks one at a time, in order.
 */
public class ResultStore {

    /** a part of a query that runs on the store's queues */
    public interface QueryComponent {
        void reset();

        boolean isBusy();
    }

    private ThreadPoolExecutor callbackQueue;
    private ThreadPoolExecutor lookupQueue;
    private boolean released;

    /** false once released (until restart) or for an unknown queue */
    public synchronized boolean post(int queue, Runnable task) {
        if (released || task == null) {
            return false;
        }
        ThreadPoolExecutor executor;
        if (queue == 1) {
            if (callbackQueue == null) {
                callbackQueue = newQueue("cleancloud_result");
            }
            executor = callbackQueue;
        } else if (queue == 2) {
            if (lookupQueue == null) {
                lookupQueue = newQueue("cleancloud_lookup");
            }
            executor = lookupQueue;
        } else {
            return false;
        }
        executor.execute(task);
        return true;
    }

    /** drops the tasks that have not started yet */
    public synchronized void clear() {
        if (callbackQueue != null) {
            callbackQueue.getQueue().clear();
        }
        if (lookupQueue != null) {
            lookupQueue.getQueue().clear();
        }
    }

    /**
     * Waits up to waitMillis for the lookups (and with inclusive, the result hand-overs too) to
     * finish; the number of tasks still waiting or running.
     */
    public int clean(long waitMillis, boolean inclusive) {
        long end = System.currentTimeMillis() + Math.max(0L, waitMillis);
        int pending;
        do {
            pending = pending(inclusive);
            if (pending == 0) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        } while (System.currentTimeMillis() < end);
        return pending;
    }

    private synchronized int pending(boolean inclusive) {
        int n = count(lookupQueue);
        if (inclusive) {
            n += count(callbackQueue);
        }
        return n;
    }

    private static int count(ThreadPoolExecutor executor) {
        return executor == null ? 0 : executor.getQueue().size() + executor.getActiveCount();
    }

    /** stops both queues; posts fail until restart */
    public synchronized void release() {
        released = true;
        if (callbackQueue != null) {
            callbackQueue.shutdownNow();
            callbackQueue = null;
        }
        if (lookupQueue != null) {
            lookupQueue.shutdownNow();
            lookupQueue = null;
        }
    }

    public synchronized void restart() {
        released = false;
    }

    private static ThreadPoolExecutor newQueue(final String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, name);
                    t.setDaemon(true);
                    return t;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
