/*
 * Scan-type flags, each a distinct power of two (1 to 32), so any combination fits in a single int
 * mask.
 */
package com.cmcm.boostsdk.scan.model;

public class ScanFlags {

    public static int FLAG_CACHE = 1;
    public static int FLAG_RUNNING = 2;
    public static int FLAG_SYSTEM = 4;

    public static int FLAG_BACKGROUND = 8;
    public static int FLAG_FOREGROUND = 16;
    public static int FLAG_SERVICE = 32;
}
