package com.alterel.cleancloud.core.base;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A count of requests in flight that never goes below zero.
 */
public class RequestCount {
    private final AtomicInteger count = new AtomicInteger();

    public int incrementAndGet() {
        return count.incrementAndGet();
    }

    /** one less, unless it is already 0; the new count */
    public int decrementAndGetIfPositive() {
        for (;;) {
            int current = count.get();
            if (current <= 0) {
                return 0;
            }
            if (count.compareAndSet(current, current - 1)) {
                return current - 1;
            }
        }
    }

    public int get() {
        return count.get();
    }

    public void reset() {
        count.set(0);
    }
}
