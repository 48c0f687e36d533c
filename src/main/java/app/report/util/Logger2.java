package app.report.util;

import android.util.Log;

/**
 * Log of the packet serializer. With strict set, a report before init throws instead of being
 * dropped.
 */
public class Logger2 {
    public static boolean strict = false;

    public static void info(String msg) {
        if (app.report.infoc.sdk.util.Logger2.enabled) {
            Log.i("infoc_log", msg);
        }
    }

    public static void warn(String msg) {
        Log.w("infoc_log", msg);
    }

    public static void error(String msg) {
        Log.e("infoc_log", msg);
    }

    public static void logException(Exception e) {
        Log.e("infoc_log", String.valueOf(e), e);
    }
}
