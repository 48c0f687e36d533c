/*
 * isReady calls refreshState and then returns ready; no code in this class assigns ready, so it
 * keeps its initial false.
 */
package com.special.wifi.antivirus.compat;

public class StaticFlags {

    private static boolean initialized = false;
    private static boolean ready = false;
    private static Thread checkThread = null;

    public static boolean isReady() {
        refreshState();
        return ready;
    }

    private static void refreshState() {
        if (checkThread != null) {
        }
    }
}
