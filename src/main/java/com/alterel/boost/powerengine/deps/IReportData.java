package com.alterel.boost.powerengine.deps;

/**
 * Receives the engine's statistics: cloud query results and process-list failures.
 */
public interface IReportData {
    void reportData(int type, int sessionId, long costTime, int count, int result);

    void reportGetRunningAppException(Exception e);
}
