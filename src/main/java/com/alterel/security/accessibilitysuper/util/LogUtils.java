/*
 * Writes debug lines to the Android log, logging a null message as empty.
 */
package com.alterel.security.accessibilitysuper.util;

import android.util.Log;

/**
 * The permission library's debug log.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "" : msg);
    }
}
