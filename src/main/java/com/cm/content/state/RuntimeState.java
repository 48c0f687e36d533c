/*
 * Keeps its values in static fields, so they last as long as the process and are shared by every
 * caller without an instance. Only the pending-seconds counter is changed under the class lock;
 * the other fields are read and written without synchronization.
 */
package com.cm.content.state;

/**
 * Process-wide state of the news tab between shows: pending stay seconds, the last upload and
 * check times, and the one-shot debug, network-ready and sample flags.
 */
public class RuntimeState {
    private static int pendingSeconds = 0;
    private static long lastUploadTime = 0;
    private static long lastCheckTime = 0;
    private static boolean debugMode = false;
    private static boolean networkReady = false;
    private static boolean sampleEnabled = false;

    /**
     * Adds up seconds until clearPending sets the counter back to 0. It is synchronized so that
     * concurrent additions are not lost.
     */
    public static synchronized void addPending(int seconds) {
        pendingSeconds += seconds;
    }

    public static synchronized void clearPending() {
        pendingSeconds = 0;
    }

    public static long getLastUploadTime() {
        return lastUploadTime;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isNetworkReady() {
        return networkReady;
    }

    public static void setNetworkReady(boolean ready) {
        networkReady = ready;
    }

    public static boolean isSampleEnabled() {
        return sampleEnabled;
    }

    public static void setSampleEnabled(boolean enabled) {
        sampleEnabled = enabled;
    }

    public static void setLastCheckTime(long time) {
        lastCheckTime = time;
    }
}
