/*
 * Feeds engine timing reports into a ScanStats. Each reportData call records costTime, passing the
 * report type in as the result value; a null stats drops the reports.
 */
package com.cmcm.boostsdk.scan2;

import com.alterel.boost.powerengine.deps.IReportData;

public class ReportDataListener implements IReportData {
    private ScanStats stats = null;
    private int sessionId = -1;

    public ReportDataListener(ScanStats stats, int sessionId) {
        this.stats = stats;
        this.sessionId = sessionId;
    }

    @Override
    public void reportData(int type, int sessionId, long costTime, int count, int result) {
        if (stats != null) {
            stats.record(costTime, type);
        }
    }

    @Override
    public void reportGetRunningAppException(Exception e) {
    }
}
