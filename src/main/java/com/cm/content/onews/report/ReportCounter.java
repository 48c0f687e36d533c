/*
 * Keeps three process-wide static tallies of loads, shows and clicks. It offers increments,
 * getters, a reset to zero and a check for any non-zero value. The fields are plain ints with no
 * synchronization.
 */
package com.cm.content.onews.report;

public class ReportCounter {
    private static final String TAG = "int";

    private static int showCount = 0;
    private static int clickCount = 0;
    private static int loadCount = 0;

    public static void incrementLoad() {
        loadCount++;
    }

    public static void incrementShow() {
        showCount++;
    }

    public static void incrementClick() {
        clickCount++;
    }

    public static int getShowCount() {
        return showCount;
    }

    public static int getClickCount() {
        return clickCount;
    }

    public static int getLoadCount() {
        return loadCount;
    }

    public static void reset() {
        showCount = clickCount = loadCount = 0;
    }

    /**
     * True when at least one tally is non-zero, for example 0 shows, 0 clicks and 1 load.
     */
    public static boolean hasCounts() {
        return showCount != 0 || clickCount != 0 || loadCount != 0;
    }
}
