/*
 * Callback interface that receives a DownloadProgress snapshot so it can be reported.
 */
package com.cmcm.ad.download.callback;

import com.cmcm.ad.download.DownloadProgress;

/**
 * 日志回调
 */
public interface ReportCallback {
    void onReport(DownloadProgress progress);
}
