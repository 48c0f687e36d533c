package com.cm.content.onews.ui;

public class Throttle {
    private long lastTriggerTime = 0;

    private int intervalMillis = 15; // at most once every x milliseconds

    /**
     * Immediate calls bypass the interval and leave lastTriggerTime unchanged, so a throttled call
     * may follow at once.
     */
    public synchronized void trigger(boolean immediately) {
        // immediately skips the interval check
        if (immediately) {
            onTrigger();
            return;
        }
        if ((System.currentTimeMillis() - lastTriggerTime) < intervalMillis)
            return;

        lastTriggerTime = System.currentTimeMillis();
        onTrigger();
    }

    protected void onTrigger() {
    }
}
