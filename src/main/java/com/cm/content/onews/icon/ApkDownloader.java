/*
 * Decides what to do with a download request for an APK link. It drops the request unless the URL
 * is non-empty, ends in .apk, carries the package-archive MIME type and has a task registered
 * under it in DownloadHelper. A task in state 3 has its file installed from the task's path. A
 * task in state 0 starts downloading at once with a toast on Wi-Fi, and on other networks or for
 * the operators isSpecialOperator matches it goes through a confirmation dialog. Every other state
 * is ignored.
 */
package com.cm.content.onews.icon;

import android.text.TextUtils;
import android.widget.Toast;

import com.cmcm.ad.download.DownloadHelper;
import com.cmcm.ad.download.DownloadHelper2;
import com.cmcm.ad.download.DownloadProgress;
import com.cmcm.ad.download.DownloadState;
import com.cmcm.ad.download.DownloadTipDialog;
import com.special.common.config.ChannelInfo;
import com.special.news.R;
import com.special.news.channel.AppEnvUtils;

public class ApkDownloader {
    /**
     * Shared source of tag suffixes; it is pre-incremented, so the first tag ends in 2.
     */
    private static int counter = 1;

    public static void startApkDownload(final String aUrl, final String aMime, final long aContentLength) {
        if (TextUtils.isEmpty(aUrl)) {
            return;
        }
        if (!aUrl.endsWith(".apk")) {
            return;
        }
        if (!"application/vnd.android.package-archive".equals(aMime)) {
            return;
        }
        final DownloadProgress progress = DownloadHelper.getInstance().getTaskByPkg(aUrl);
        if (progress == null) {
            return;
        }
        final DownloadState state = progress.getTask();
        if (state == null) {
            return;
        }
        if (state.getState() != 0 && state.getState() != 3) {
            return;
        }
        final String appName = extractFileName(aUrl);
        if (TextUtils.isEmpty(appName)) {
            return;
        }
        // Example: a URL ending in /files/app.apk gives appName "app.apk" and, on the first call,
        // the tag "app.apk2".
        final String tag = appName + String.valueOf(++counter);
        if (state.getState() == 3) {
            DownloadHelper2.getInstance().installApkFile(AppEnvUtils.getAppContext(), state.getPath(), tag);
        } else {
            DownloadProgress newProgress = new DownloadProgress();
            newProgress.setTask(state);
            if (NetworkUtils.isWifiConnected(AppEnvUtils.getAppContext()) && !isSpecialOperator()) {
                final String text = AppEnvUtils.getAppContext().getResources().getString(R.string.news_notification_download_start_no_translate) + appName;
                Toast.makeText(AppEnvUtils.getAppContext(), text, Toast.LENGTH_SHORT).show();
                DownloadHelper.getInstance().startDownload(newProgress, null, tag, aUrl, appName, null, "", true, true);
            } else {
                final DownloadTipDialog tipDialog = new DownloadTipDialog(AppEnvUtils.getAppContext(), true);
                tipDialog.showDownloadDialog(AppEnvUtils.getAppContext(), newProgress, tag, aUrl, appName, null);
            }
        }
    }

    /**
     * Returns the text after the last slash, or null when there is no slash; a URL ending in a
     * slash would give an empty string, which the caller also rejects.
     */
    private static String extractFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int start = url.lastIndexOf('/');
        if (start < 0) {
            return null;
        }
        if (start >= url.length()) {
            return null;
        }
        return url.substring(start + 1);
    }

    public static boolean isSpecialOperator() {
        return ChannelInfo.getOperatorCode() == 100008
                || ChannelInfo.getOperatorCode() == 2010000010;
    }
}
