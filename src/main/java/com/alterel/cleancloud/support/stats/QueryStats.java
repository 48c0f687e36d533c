package com.alterel.cleancloud.support.stats;

/**
 * Counters of one query queue: items asked (totalCount), items looked up (queryCount), items the
 * cloud answered (cloudCount) and items it failed (failCount); networkType at the last query.
 */
public class QueryStats {
    public int queryCount;
    public int networkType;
    public int totalCount;
    public int cloudCount;
    public int failCount;
}
