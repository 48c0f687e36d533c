package app.report.log;

import android.util.Log;

/**
 * Log of the report IPC side; debug lines only while the report log switch is on.
 */
public class Logger2 {

    public static void log(String msg) {
        if (app.report.infoc.sdk.util.Logger2.enabled) {
            Log.d("infoc_log", msg);
        }
    }

    public static void warn(String msg) {
        Log.w("infoc_log", msg);
    }

    public static void logError(Throwable e) {
        Log.e("infoc_log", String.valueOf(e), e);
    }
}
