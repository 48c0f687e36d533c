package app.report.log;

/**
 * Log of the report IPC side: the SDK facade's log (see app.report.infoc.sdk.util.Logger2), debug
 * lines only while the report log switch is on.
 */
public class Logger2 extends app.report.infoc.sdk.util.Logger2 {

    public static void logError(Throwable e) {
        error(e);
    }
}
