package com.special.wifi.common.scan.boost.scan;

import android.app.ActivityManager;
import android.content.Context;

import com.special.wifi.common.boost.ScanFlags;
import com.special.wifi.common.boost.clean.CleanTask;
import com.special.wifi.common.boost.scan.CleanTimes;
import com.special.wifi.common.boost.scan.ResultSummary;
import com.special.wifi.common.boost.scan.ScanResult2;
import com.special.wifi.common.process.clean.ProcessRecord;
import com.special.wifi.common.scan.boost.cache.AsyncResult;
import com.special.wifi.common.scan.boost.cache.ResultCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Cleans the chosen records of a process scan: the background processes of each killable package
 * are stopped and the package leaves the cached scan result. onUpdate gets each cleaned package
 * name; onDone gets a ResultSummary of the cleaned records.
 */
public class ProcessScanTask extends CleanTask<ScanResult2> {

    public ProcessScanTask(Context context, ScanResult2 data) {
        super(context, data);
    }

    @Override
    public int getSize() {
        return data.items == null ? 0 : data.items.size();
    }

    @Override
    public void run(TaskCallback callback) {
        callback.onStart();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        AsyncResult cached = ResultCache.getInstance().getResult(ScanFlags.FLAG_PROCESS);
        List<ProcessRecord> cleaned = new ArrayList<>();
        if (data.items != null) {
            for (ProcessRecord record : data.items) {
                // system apps and records with a foreground service are left running
                if (!record.canKill()) {
                    continue;
                }
                activityManager.killBackgroundProcesses(record.getPackageName());
                if (cached != null) {
                    cached.update(record.getPackageName());
                }
                cleaned.add(record);
                callback.onUpdate(record.getPackageName());
            }
        }
        ResultSummary summary = new ResultSummary() {
        };
        summary.setData(cleaned);
        summary.reset();
        CleanTimes.markCleaned(summary);
        callback.onDone(summary);
    }
}
