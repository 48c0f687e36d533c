package app.report.util;

/**
 * Log of the packet serializer (the report client's log, see Logger). With strict set, a report before
 * init throws instead of being dropped.
 */
public class Logger2 extends Logger {
    public static boolean strict = false;

    public static void logException(Exception e) {
        error(e);
    }
}
