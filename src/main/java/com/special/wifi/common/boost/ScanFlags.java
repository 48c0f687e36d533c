/*
 * Distinct power-of-two flags for speed-up check items, combined with OR and tested with AND.
 */
package com.special.wifi.common.boost;

/**
 * 提速检测项列表
 */
public class ScanFlags {
    public static int FLAG_PROCESS = 1;
    public static int FLAG_MEMORY = 1 << 1;
    public static int FLAG_SERVICE = 1 << 2;
    public static int FLAG_STORAGE = 1 << 3;
}
