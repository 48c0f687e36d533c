/*
 * Turns download-progress reports into ad load results. VideoDownloadListener waits for a task
 * that has finished and stores the downloaded path on the AdItem as an extra keyed by posId. It
 * then times and reports the download and calls the AdLoadListener. Failures go to onAdLoadedAt
 * with a code in place of the position: 2 for a missing request or posId, 3 for an empty path, 4
 * for task state 5 and 5 for an exception. A downloaded .mp4 file also starts a video cache trim
 * on a background thread.
 */
package com.cmcm.ad.data.impl;

import android.text.TextUtils;

import com.cmcm.ad.data.cache2.AdCacheUtils;
import com.cmcm.ad.data.contract.AdLoadCallback;
import com.cmcm.ad.data.file.DownloadReporter;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.download.DownloadHelper;
import com.cmcm.ad.download.DownloadProgress;
import com.cmcm.ad.download.DownloadState;
import com.cmcm.ad.download.callback.ReportCallback;
import com.special.concurrent.background.BackgroundThread;

public class AdDownloadLoader implements AdLoadCallback {

    public class VideoDownloadListener implements ReportCallback {
        private String posId;
        private AdItem request;
        private byte source;
        private long startTime, endTime;
        private AdLoadListener callback;
        AdDownloadLoader owner;

        @Override
        public void onReport(DownloadProgress progress) {
            try {
                if (progress == null || progress.getTask() == null) {
                    return;
                }
                int state = progress.getTask().getState();
                // Only states 3 and 5 end the listener's work; any other state leaves it
                // registered for later reports.
                if (state != 3 && state != 5) {
                    return;
                }

                if (request == null || posId == null) {
                    onFailure(2);
                    DownloadHelper.getInstance().removeTaskListener(this);
                    return;
                }

                // The task is fetched again by posId instead of being taken from progress, so the
                // outcome comes from the task registered under this position.
                DownloadProgress progressDownload = DownloadHelper.getInstance().getTaskByPkg(posId);
                if (progressDownload == null) {
                    return;
                }
                DownloadState task = progressDownload.getTask();
                if (task == null) {
                    return;
                }
                if (task.getState() == 3) {
                    String path = task.getPath();
                    if (TextUtils.isEmpty(path)) {
                        onFailure(3);
                    } else {
                        onSuccess(path);
                        // owner must be set before an .mp4 download succeeds, because the trim is
                        // reached through it.
                        if (path.endsWith(".mp4")) {
                            owner.cleanupFile(path);
                        }
                    }
                    // Unregistering after the final outcome keeps later reports from calling the
                    // listener a second time.
                    DownloadHelper.getInstance().removeTaskListener(this);
                }
                if (task.getState() == 5) {
                    onFailure(4);
                    DownloadHelper.getInstance().removeTaskListener(this);
                }
            } catch (Exception e) {
                onFailure(5);
                DownloadHelper.getInstance().removeTaskListener(this);
                e.printStackTrace();
            }
        }

        public void setStartTime(long time) {
            startTime = time;
        }

        public void onSuccess(String path) {
            // The path is stored on the item even when no callback is set, so request must be
            // non-null here.
            request.putExtra(posId, path);
            if (callback != null) {
                endTime = System.currentTimeMillis();
                long downloadTime = endTime - startTime;
                // A startTime of -1 (set by VideoDownloadTask when the file already exists) or 0
                // (never set) skips the report; for example, a start of 1000 and an end of 1450
                // report 450 ms.
                if ((startTime != -1) && startTime != 0) {
                    DownloadReporter.reportDownload(request.getReportId(), posId, (int) downloadTime, (byte) 1);
                }

                callback.onAdLoaded(source, request);
            }
        }

        public void onFailure(int code) {
            endTime = System.currentTimeMillis();
            long downloadTime = endTime - startTime;
            // request is checked here because onReport reaches onFailure(2) with request possibly
            // null.
            if (request != null && (startTime != -1) && startTime != 0) {
                DownloadReporter.reportDownload(request.getReportId(), posId, (int) downloadTime, (byte) code);
            }

            if (callback != null) {
                // The failure code travels in the pos argument.
                callback.onAdLoadedAt(source, request, code);
            }
        }
    }

    private void cleanupFile(final String filePath) {

        // The cache trim runs off the calling thread, so a successful load is not held up by file
        // work.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                AdCacheUtils.trimVideoCache(filePath);
            }
        });
    }
}
