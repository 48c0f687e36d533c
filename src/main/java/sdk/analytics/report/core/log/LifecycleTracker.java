package sdk.analytics.report.core.log;

import android.util.Log;

/**
 * Log of the report sender (HTTP and socket uploads). debug also turns on the error line for a
 * rejected reply.
 */
public class LifecycleTracker {
    public static boolean debug = false;

    public static void log(String msg) {
        if (debug || app.report.infoc.sdk.util.Logger2.enabled) {
            Log.d("infoc_log", msg);
        }
    }

    public static void logWarning(String msg) {
        Log.w("infoc_log", msg);
    }

    public static void logError(Exception e) {
        Log.e("infoc_log", String.valueOf(e), e);
    }
}
