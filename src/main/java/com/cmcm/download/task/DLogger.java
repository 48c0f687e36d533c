package com.cmcm.download.task;

import android.util.Log;

/**
 * Log of the download manager; debug lines only in debug builds.
 */
public class DLogger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (DownloadConfig.ENABLED) {
            Log.d(tag, msg);
        }
    }
}
