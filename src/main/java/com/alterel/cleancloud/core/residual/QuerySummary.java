/*
 * Plain data with no logic: local-cache counters (version, status, load time, lookups, hits)
 * beside network-side counters.
 */
package com.alterel.cleancloud.core.residual;

/**
 * Counters of the folder queries so far.
 */
public class QuerySummary {
    public int localVersion;
    public int localStatus;
    public long localLoadTime;
    public int localQueryCount;
    public int localHitCount;

    public int networkType;
    public int totalCount;
    public int queryCount;
    public int cloudCount;
    public int failCount;
}
