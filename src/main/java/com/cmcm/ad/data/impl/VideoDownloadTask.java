/*
 * Downloads one video into the app's external files directory under "Download/" and passes the
 * outcome to a VideoDownloadListener. The constructor resolves the directory, and start either
 * reports an existing file at once or runs FileDownloader on the calling thread. When no listener
 * is given and source is 2, the task reports the download time itself. Without a listener and with
 * any other source, the result is dropped.
 */
package com.cmcm.ad.data.impl;

import android.text.TextUtils;

import com.cmcm.ad.data.file.DownloadReporter;
import com.cmcm.ad.data.file.FileNames;
import com.cmcm.ad.data.file.FileUtils;
import com.special.base.application.BaseApplication;

import java.io.File;

public class VideoDownloadTask {
    private String fileName;
    private String url;
    private String downloadDir = "";
    private int source;
    private AdDownloadLoader.VideoDownloadListener callback;
    long startTime = 0, endTime = 0;

    /**
     * file is the download URL and the local name is derived from it; url is used only as the
     * report id.
     */
    public VideoDownloadTask(String file, String url, int type, AdDownloadLoader.VideoDownloadListener callback) {

        // Any early return or exception leaves downloadDir empty, which makes start do nothing.
        if (BaseApplication.getAppContext() == null) {
            return;
        }
        try {
            File externalFilesDir = BaseApplication.getAppContext().getExternalFilesDir("");
            if (externalFilesDir == null) {
                return;
            }
            String filePath = externalFilesDir.getAbsolutePath();
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            downloadDir = filePath + "/" + "Download" + "/";
            fileName = file;
            this.url = url;
            this.source = type;
            this.callback = callback;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (TextUtils.isEmpty(downloadDir)) {
            return;
        }
        FileUtils.createDir(downloadDir);
        // This applies the same name derivation as FileDownloader.download, so the exists check
        // finds files saved by earlier downloads.
        String localFileName = FileNames.getFileName(fileName);
        String filePath = downloadDir + localFileName;
        if (FileUtils.fileExists(filePath)) {
            // file exists: call back directly
            if (callback != null) {
                // A startTime of -1 makes the listener skip its download report, since nothing was
                // downloaded.
                callback.setStartTime(-1);
                callback.onSuccess(filePath);
            }
            return;
        }
        // file does not exist: start download
        startTime = System.currentTimeMillis();
        FileDownloader downloader = new FileDownloader();
        // fileName is passed as the URL to fetch.
        downloader.download(downloadDir, fileName, new DownloadResultCallback() {
            @Override
            public void onFailed(int errorCode) {
                // The task measures its own timing; the listener reports with its own startTime,
                // not this one.
                endTime = System.currentTimeMillis();
                long downloadTime = endTime - startTime;
                if (callback != null) {
                    callback.onFailure(errorCode);
                } else {
                    if (source == 2) {
                        DownloadReporter.reportDownload(url, fileName, (int) downloadTime, (byte) errorCode);
                    }
                }
            }

            @Override
            public void onSuccess(String filePath) {
                endTime = System.currentTimeMillis();
                long downloadTime = endTime - startTime;
                if (callback != null) {
                    callback.onSuccess(filePath);
                } else {
                    if (source == 2) {
                        DownloadReporter.reportDownload(url, fileName, (int) downloadTime, (byte) 1);
                    }
                }
            }
        });
    }
}
