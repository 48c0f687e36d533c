/*
 * Offers a static log entry point that accepts a message and discards it.
 */
package com.cm.content.onews.pulltorefresh.internal;

public class NoOpLogger {
    public static void log(String msg) {
        // do nothing
    }
}
