package com.alterel.keniu.security;

/**
 * Switches of the clean engine.
 */
public class AppConfig {
    /** parse found APK files on two threads instead of one */
    public static boolean multiThreadScan = Runtime.getRuntime().availableProcessors() > 1;
}
