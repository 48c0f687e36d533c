package com.alterel.cleancloud.support.stats;

/**
 * What a network query did since its counters were last reset.
 */
public class ScanInfo {
    public int version;
    public int status;
    public long loadTime;
    public int queryCount;
    public int hitCount;
}
