package app.report.infoc.sdk.util;

import android.util.Log;

/**
 * Log of the report SDK facade. InfocManager.setLogEnabled sets the switch that every report
 * logger reads; errors are always logged.
 */
public class Logger2 {
    public static boolean enabled = false;

    public static void log(String msg) {
        if (enabled) {
            Log.d("infoc_log", msg);
        }
    }

    public static void error(String msg) {
        Log.e("infoc_log", msg);
    }

    public static void logException(Exception e) {
        Log.e("infoc_log", String.valueOf(e), e);
    }
}
