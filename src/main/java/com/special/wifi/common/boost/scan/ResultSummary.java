/*
 * Summarises a process scan. On reset, totalSize becomes the sum of each record's getTimestamp
 * value. An update that names a package removes the first matching record, moves its value from
 * totalSize into removedSize and adds it to startTime, which begins as the available memory at
 * creation. The result counts as ready only while a scan happened within the last 80 seconds.
 */
package com.special.wifi.common.boost.scan;

import com.special.wifi.common.device.MemoryStats;
import com.special.wifi.common.process.clean.ProcessRecord;
import com.special.wifi.common.scan.boost.cache.AsyncResult;

public class ResultSummary extends AsyncResult<ProcessRecord> {
    public long totalSize = 0;
    public long removedSize = 0;
    public long startTime = 0;

    protected ResultSummary() {
        startTime = MemoryStats.getAvailableMemory();
    }

    @Override
    protected void onReset() {
        totalSize = 0;
        removedSize = 0;
        for (ProcessRecord record : data) {
            totalSize += record.getTimestamp();
        }
    }

    @Override
    protected void onUpdate(final Object param) {
        if (data == null) {
            return;
        }

        // Updates that are not strings are ignored. Example: removing a record with value 50 from
        // totals of 200 and 0 leaves totalSize at 150 and removedSize at 50.
        if (param instanceof String) {
            String packageName = (String) param;
            ProcessRecord result = null;
            for (ProcessRecord item : data) {
                if (item.getPackageName().equals(packageName)) {
                    result = item;
                    break;
                }
            }
            if (result != null) {
                removedSize += result.getTimestamp();
                totalSize -= result.getTimestamp();
                startTime += result.getTimestamp();
                data.remove(result);
            }
        }
    }

    @Override
    protected boolean onCheckReady() {
        return CleanTimes.scannedRecently();
    }
}
