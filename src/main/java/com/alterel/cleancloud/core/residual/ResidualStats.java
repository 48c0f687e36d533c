/*
 * Accumulates counters from scans, query queues and result tallies, each added under the object's
 * lock. report logs the totals when reporting is enabled, then zeroes every counter. Callers feed
 * it through addScanInfo, addQueryStats and addResultCounts and call report at whatever cadence
 * they choose; getReportCount tells how many reports ran.
 */
package com.alterel.cleancloud.core.residual;

import android.util.Log;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.support.stats.QueryStats;
import com.alterel.cleancloud.support.stats.ScanInfo;

/**
 * Sums the counters of one residual queue (type 1 folder queries, 3 package queries) between
 * reports; report() writes them to the log and starts again.
 */
class ResidualStats {
    private static final String TAG = "ResidualStats";

    private final CleanCloudConfig config;
    private final int type;

    private int queryCount;
    private int totalCount;
    private int cloudCount;
    private int failCount;
    private int networkType;
    private int scanQueryCount;
    private int scanHitCount;
    private long scanLoadTime;
    private int resultCloudAndLocal;
    private int resultFailures;
    private int resultLocal;
    private int resultCloud;
    private int reports;

    ResidualStats(CleanCloudConfig config, int type) {
        this.config = config;
        this.type = type;
    }

    synchronized void addScanInfo(ScanInfo info) {
        // Null inputs are ignored, leaving the sums unchanged.
        if (info == null) {
            return;
        }
        scanQueryCount += info.queryCount;
        scanHitCount += info.hitCount;
        scanLoadTime += info.loadTime;
    }

    synchronized void addQueryStats(QueryStats stats) {
        if (stats == null) {
            return;
        }
        queryCount += stats.queryCount;
        totalCount += stats.totalCount;
        cloudCount += stats.cloudCount;
        failCount += stats.failCount;
        // networkType is overwritten, not summed: it keeps the type from the latest stats.
        networkType = stats.networkType;
    }

    synchronized void addResultCounts(int cloudAndLocal, int failures, int local, int cloud) {
        resultCloudAndLocal += cloudAndLocal;
        resultFailures += failures;
        resultLocal += local;
        resultCloud += cloud;
    }

    /** how many reports were written */
    synchronized int getReportCount() {
        return reports;
    }

    synchronized void report() {
        // With no config the log line is always written; with one, only when reporting is enabled.
        if (config == null || config.isReportEnabled()) {
            Log.i(TAG, "type=" + type + " query=" + queryCount + " total=" + totalCount
                    + " cloud=" + cloudCount + " fail=" + failCount + " net=" + networkType
                    + " scanQuery=" + scanQueryCount + " scanHit=" + scanHitCount
                    + " loadTime=" + scanLoadTime + " hits=" + resultCloud + "(" + resultLocal
                    + " local, " + resultCloudAndLocal + " cloud+local, " + resultFailures + " stale)");
        }
        // The count and the reset happen even when nothing was logged, so a disabled report still
        // discards the period's counters.
        reports++;
        queryCount = totalCount = cloudCount = failCount = networkType = 0;
        scanQueryCount = scanHitCount = 0;
        scanLoadTime = 0;
        resultCloudAndLocal = resultFailures = resultLocal = resultCloud = 0;
    }
}
