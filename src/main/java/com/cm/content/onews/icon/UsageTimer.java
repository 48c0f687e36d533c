/*
 * Adds up wall-clock milliseconds across start and stop intervals; a startTime of 0 marks the
 * timer as stopped, so extra stop calls add nothing.
 */
package com.cm.content.onews.icon;

public class UsageTimer {
    long startTime;
    long elapsed;
    /**
     * Takes the running total at the first stop that makes it non-zero; reset does not clear it.
     */
    long reportedTime;

    void markStart() {
        startTime = System.currentTimeMillis();
    }

    void accumulate() {
        long span = System.currentTimeMillis() - startTime;
        elapsed += span;
    }

    public void stop() {
        if (startTime != 0) {
            accumulate();
            if (reportedTime == 0)
                reportedTime = elapsed;
            startTime = 0;
        }
    }

    public void start() {
        markStart();
    }

    public int getElapsedSeconds() {
        stop();
        return Math.round((float) elapsed / 1000);
    }

    public void reset() {
        elapsed = 0;
    }
}
