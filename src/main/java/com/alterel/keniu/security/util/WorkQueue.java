/*
 * A single background thread takes objects from a first-in, first-out queue and passes each one to
 * an optional callback. enqueue adds an item under the queue lock, starts a worker if none is
 * running, and then notifies. When the queue is empty, the worker waits up to waitTimeMs and exits
 * if it is still empty, so a later enqueue starts a new thread. The queue object is the monitor
 * that guards both the list and the worker field. If the callback throws a RuntimeException, the
 * worker clears itself, starts a replacement when items remain, and rethrows, which ends its own
 * thread.
 */
package com.alterel.keniu.security.util;

import java.util.LinkedList;
import java.util.Queue;

public class WorkQueue {
    /**
     * Holds the pending items and also serves as the lock and the wait/notify monitor shared by
     * enqueue, size and the worker.
     */
    private final Queue queue;
    private final int waitTimeMs;
    private final Callback callback;
    /**
     * Set to null whenever no worker is running; every write happens while holding the queue lock,
     * so enqueue can decide whether to start a thread.
     */
    private Thread worker;

    /**
     * To construct the instance of <see>WorkQueue</see>
     */
    public static class Builder {
        // The time to wait without a coming task
        private int waitTimeMs = 1000 * 17;
        /**
         * When left null, the worker still removes and discards items but does nothing with them.
         */
        private Callback callback = null;

        public Builder() {
        }

        public WorkQueue build() {
            return new WorkQueue(this);
        }

        /**
         * Set the callback task for each item in the work queue
         */
        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Set the wait time to quit the worker thread
         */
        public Builder setWaitTime(int waitTimeMs) {
            // Zero is rejected because Object.wait(0) would block forever and the idle thread
            // would never exit; a negative value would make wait throw.
            if (waitTimeMs <= 0) {
                throw new IllegalArgumentException(
                        "The wait time should be positive integer.");
            }
            this.waitTimeMs = waitTimeMs;
            return this;
        }
    }

    public static interface Callback {
        public void accept(Object data);
    }

    private void startWorker() {
        worker = new Thread() {
            @Override
            public void run() {
                for (;;) {
                    Object item;
                    synchronized (queue) {
                        if (queue.isEmpty()) {
                            try {
                                // Wait a while to get the next item
                                queue.wait(waitTimeMs);
                                if (queue.isEmpty()) {
                                    // Clearing the field under the lock lets the next enqueue see
                                    // that no worker is running and start a fresh one.
                                    worker = null;
                                    return;
                                }
                            } catch (InterruptedException ex) {
                                worker = null;
                                return;
                            }
                        }
                        item = queue.poll();
                    }
                    // The callback runs outside the lock, so enqueue and size are not blocked
                    // while an item is being handled.
                    if (callback != null) {
                        try {
                            callback.accept(item);
                        } catch (RuntimeException ex) {
                            // The lock keeps enqueue from seeing a half-replaced worker; a new
                            // thread is started only when items are still waiting.
                            synchronized (queue) {
                                worker = null;
                                if (!queue.isEmpty()) {
                                    startWorker();
                                }
                            }
                            // Rethrowing ends this thread; any remaining items belong to the
                            // replacement started above.
                            throw ex;
                        }
                    }
                }
            }
        };
        worker.start();
    }

    private WorkQueue(Builder builder) {
        worker = null;
        queue = new LinkedList();
        waitTimeMs = builder.waitTimeMs;
        callback = builder.callback;
    }

    /**
     * To enqueue the specific data to work queue
     */
    public void enqueue(Object data) {
        // Null data is dropped silently and never reaches the callback.
        if (data == null) {
            return;
        }
        synchronized (queue) {
            queue.offer(data);
            if (worker == null) {
                // The worker will wait for objects
                startWorker();
            }
            // Wakes the worker if it is waiting; if it is busy, the item is picked up on its next
            // loop pass.
            queue.notify();
        }
    }

    /**
     * The size of pending queue
     */
    public int size() {
        synchronized (queue) {
            // Counts only items not yet taken; an item currently inside the callback is not
            // included.
            return queue.size();
        }
    }
}
