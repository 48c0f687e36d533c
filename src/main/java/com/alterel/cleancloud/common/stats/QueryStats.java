package com.alterel.cleancloud.common.stats;

/**
 * The query queues' counters: those of every query (the superclass) and the batching timings.
 */
public class QueryStats extends com.alterel.cleancloud.support.stats.QueryStats {
    public int elapsedTime;
    public int callbackTime;
    public int inputCount;
    public int missCount;
    public int connectedCount;
    public int queuedCount;
    public boolean cancelled;
    public long lastRunTime;
}
