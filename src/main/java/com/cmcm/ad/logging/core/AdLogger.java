/*
 * A static logging front end for the ad SDK. Each public method gives its message a priority (2
 * debug, 3 info, 4 warn, 5 error) and passes it to log(). On first use, log() runs one-time setup
 * through getInstance(), whose constructor copies the feature switch into loggable; when that
 * switch is off, every call returns early. Otherwise buildLogInfo works out the tag, the formatted
 * message and the caller's file, line and method from the stack. The result goes to the Tracker
 * delegate when one is set, or otherwise to Android's Log in 4000-character pieces through
 * LogHelper.
 */
package com.cmcm.ad.logging.core;

import android.text.TextUtils;

import com.cmcm.ad.util.FeatureSwitch;
import com.cmcm.ad.interfaces.Tracker;

public class AdLogger extends LogHelper {

    /**
     * Starts as true, but log() always runs init() first, which replaces it with
     * FeatureSwitch.isEnabled().
     */
    private static boolean loggable = true;

    public static boolean debugEnabled = false;
    private static String tag;
    /**
     * Volatile so the double-checked locking in getInstance() never hands out a reference to a
     * half-built object.
     */
    private static volatile AdLogger instance;
    private static Tracker delegate;
    private static boolean initialized = false;

    /**
     * Every construction calls init(), but the initialized flag makes the switch read and the tag
     * assignment happen only once.
     */
    public AdLogger() {
        init();
    }

    public static AdLogger getInstance() {
        if(instance == null) {
            synchronized (AdLogger.class) {
                if(instance == null) {
                    instance = new AdLogger();
                }
            }
        }

        return instance;
    }

    private static void init() {
        if (initialized) {
            return;
        }

        loggable = FeatureSwitch.isEnabled();
        tag = "AdSDK";
        initialized = true;
    }

    public static void logInfo(Object msg) {
        // A null caller tag makes buildLogInfo fall back to "AdSDK". msg becomes a one-element
        // argument array, so formatArgs prints it bare.
        log(3, (String)null, msg);
    }

    public static void logInfoTagged(String tag, Object... args) {
        log(3, tag, args);
    }

    public static void logDebugTagged(String tag, Object... args) {
        log(2, tag, args);
    }

    public static void logWarnTagged(String tag, Object... args){
        log(4,tag, args);
    }

    public static void logError(Object msg) {
        log(5, (String)null, msg);
    }

    public static void logErrorTagged(String tag,Object... args){ log(5,tag,args);}

    private static void log(int priority, String callerTag, Object... msg) {
        if(!initialized) {
            getInstance();
        }

        if(!loggable) {
            return;
        }

        // Frame 5 counts past getStackTrace's own frames, buildLogInfo, log and the public logX
        // wrapper to reach the code that called logX. Adding another wrapper layer would shift
        // this.
        String[] sourceInfos = buildLogInfo(5, callerTag, msg);

        // This local shadows the static tag field; the tag actually used is the one buildLogInfo
        // chose.
        String tag = sourceInfos[0];
        String message  = sourceInfos[1];
        String logSource = sourceInfos[2];

        // The delegate gets the message without the "[ (File.java:line)#method ]" prefix; only the
        // Log path adds it.
        if(delegate != null) {
            logToDelegate(priority, tag, message);
        } else {
            // Priorities outside 1–5 print nothing. The callers here pass only 2–5.
            switch(priority) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    logChunked(priority, tag, logSource + message);
            }

        }
    }

    /**
     * Maps priority 2 to click, 3 to impression, 4 to close and 5 to download. Any other priority
     * is dropped.
     */
    private static void logToDelegate(int priority, String tag, String msg) {
        switch(priority) {
            case 2:
                delegate.trackClick(tag, msg);
                break;
            case 3:
                delegate.trackImpression(tag, msg);
                break;
            case 4:
                delegate.trackClose(tag, msg);
                break;
            case 5:
                delegate.trackDownload(tag, msg);
        }

    }

    private static String[] buildLogInfo(int position, String tag, Object... args) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement calledFrom = stack[position];
        String callerClass = calledFrom.getClassName();
        String[] splitted = callerClass.split("\\.");
        if(splitted.length > 0) {
            callerClass = splitted[splitted.length - 1] + ".java";
        }

        // Drop the inner class suffix
        if(callerClass.contains("$")) {
            splitted = callerClass.split("\\$");
            callerClass = splitted[0] + ".java";
        }

        String callerMethod = calledFrom.getMethodName();
        int callerLineNumber = calledFrom.getLineNumber();
        // The stack frame reports a negative line number when it is unknown or native; such values
        // are shown as 0.
        if(callerLineNumber < 0) {
            callerLineNumber = 0;
        }

        if(TextUtils.isEmpty(tag)) {
            tag = "AdSDK";
        }

        // args is null only if a caller passes an explicit null array, for example
        // logInfoTagged(t, (Object[]) null).
        String objLog = args == null ? "Log with null object" : formatArgs(args);
        String logSource = "[ (" + callerClass + ":" + callerLineNumber + ")#" + callerMethod + " ] ";

        return new String[]{tag, objLog, logSource};
    }

    private static String formatArgs(Object... args) {
        String objLog = "null";

        // For {"a", null} this yields "\nParam[0] = a\nParam[1] = null\n". An empty array falls
        // through and stays "null".
        if(args.length > 1) {
            StringBuilder argsBuilder = new StringBuilder("\n");
            for (int i = 0; i < args.length; i++) {
                Object o = args[i];
                if (o == null) {
                    argsBuilder.append("Param").append("[").append(i).append("]").append(" = ").append("null").append("\n");
                } else {
                    argsBuilder.append("Param").append("[").append(i).append("]").append(" = ").append(o.toString()).append("\n");
                }
            }

            objLog = argsBuilder.toString();
        } else if(args.length == 1) {
            Object o = args[0];
            objLog = o == null ? "null" : o.toString();
        }

        return objLog;
    }
}
