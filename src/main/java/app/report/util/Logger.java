package app.report.util;

import android.util.Log;

/**
 * Log of the report client; info lines only while the report log switch is on. With strict set, a
 * report before the packet serializer's init throws instead of being dropped.
 */
public class Logger {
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

    public static void error(Throwable e) {
        Log.e("infoc_log", String.valueOf(e), e);
    }

    public static void logException(Exception e) {
        error(e);
    }
}
