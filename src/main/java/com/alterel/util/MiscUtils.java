/*
 * Helpers that tidy a path string and log a throwable as a warning.
 */
package com.alterel.util;

import android.util.Log;

import java.io.File;

public class MiscUtils {

    /**
     * The path without a trailing separator and with repeated separators folded.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        // "/sdcard//a///" becomes "/sdcard/a/" here and "/sdcard/a" after the loop. A lone "/" is
        // kept because the loop stops at length 1.
        String result = path.replaceAll("/{2,}", "/");
        while (result.length() > 1 && result.endsWith(File.separator)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static void logException(Throwable e) {
        Log.w("MiscUtils", e);
    }
}
