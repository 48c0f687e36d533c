/*
 * Receives the APK downloads that DownloadObserver tracks in state 2: the single entry, the whole
 * map keyed by file key, or none.
 */
package com.cmcm.download.framework;

import com.cmcm.download.model.DownloadState;

import java.util.Map;

public interface DownloadCallback {
    /**
     * 单文件下载
     */
    void onSingleDownload(DownloadState model);

    /**
     * 多文件下载
     */
    void onMultipleDownloads(Map<String,DownloadState> downloads);

    /**
     * 没有文件下载
     */
    void onNoDownloads();
}
