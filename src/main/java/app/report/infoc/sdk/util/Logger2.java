package app.report.infoc.sdk.util;

import android.util.Log;

import app.report.util.Logger;

/**
 * Log of the report SDK facade (the report client's log, see Logger). InfocManager.setLogEnabled
 * sets the switch that every report logger reads; errors are always logged.
 */
public class Logger2 extends Logger {
    public static boolean enabled = false;

    public static void log(String msg) {
        if (enabled) {
            Log.d("infoc_log", msg);
        }
    }
}
