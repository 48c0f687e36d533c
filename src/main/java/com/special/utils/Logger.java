package com.special.utils;

import android.util.Log;

/**
 * Logcat output under one default tag, or under the caller's tag for the *WithTag forms. Nothing is
 * written while enabled is off.
 */
public class Logger {
    public static boolean enabled = false;

    private static final String TAG = "Logger2";

    public static void debug(String msg) {
        debugWithTag(TAG, msg);
    }

    public static void info(String msg) {
        infoWithTag(TAG, msg);
    }

    public static void error(String msg) {
        errorWithTag(TAG, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void infoWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void errorWithTag(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
