/*
 * Holds one download row in memory. From its status, control and failure count it decides whether
 * the download may start, be retried or show a notification, and when its next retry is due.
 * done() broadcasts completion to the component named in the row. The fields are public, and they
 * are set either by the full constructor or directly after the empty one.
 */
package com.cmcm.download.model;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.task.AppInitializer;

import java.util.Random;

public class DownloadRecord {
    /**
     * Shared by all records and seeded from uptime, so jitter values differ between process runs.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    public int rowId;
    public String uri;
    public String entity;
    public String hint;
    public String etag;
    public String mimeType;
    public String url;
    public String referer;
    public String userAgent;
    public String cookieData;
    public String description;
    public String notificationPackage;
    public String notificationClass;
    public String notificationExtras;
    public String title;

    public int destination;
    public int visibility;
    public int control;
    public int status;
    public int numFailed;
    public int retryAfter;
    public int redirectCount;
    /**
     * A random extra 0 to 1000 ms added to the 1000 ms base of the retry backoff, which spreads
     * out retries of records that failed together.
     */
    public int jitter;

    public boolean otaUpdate;
    public boolean noIntegrity;
    public boolean noSystem;
    public boolean scanned;

    public long currentBytes;
    public long totalBytes;
    public long lastModified;

    /**
     * Volatile so that a change made on one thread is seen by other threads without locking.
     */
    public volatile boolean inProgress;

    public DownloadRecord(int rowId, String url, boolean noIntegrity, String hint,
                          String uri, String entity, String referer, String mimeType,
                          int destination, int visibility, int control, int status,
                          int failed, int retryAfter, int redirectCount, long lastMod,
                          String notificationPackage, String notificationClass,
                          String notificationExtras, String cookieData, String userAgent,
                          String title, long totalBytes, long currentBytes, String etag,
                          boolean noSystem, String description, boolean scanned, boolean otaUpdate) {

        this.rowId = rowId;
        this.url = url;
        this.noIntegrity = noIntegrity;
        this.hint = hint;

        this.uri = uri;
        this.entity = entity;
        this.referer = referer;
        this.mimeType = mimeType;
        this.destination = destination;
        this.visibility = visibility;
        this.control = control;
        this.status = status;
        this.numFailed = failed;
        this.retryAfter = retryAfter;
        this.redirectCount = redirectCount;
        this.lastModified = lastMod;

        this.notificationPackage = notificationPackage;
        this.notificationClass = notificationClass;
        this.notificationExtras = notificationExtras;
        this.cookieData = cookieData;
        this.userAgent = userAgent;
        this.title = title;

        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.etag = etag;
        this.noSystem = noSystem;

        // nextInt(1001) yields 0 to 1000 inclusive.
        this.jitter = random.nextInt(1001);
        this.description = description;
        this.scanned = scanned;
        this.otaUpdate = otaUpdate;
    }

    public DownloadRecord() {
    }

    public void checkApkType() {
        if (url.endsWith("apk")) {
            "application/vnd.android.package-archive".equals(mimeType);
        }
    }


    /**
     * A positive retryAfter overrides the backoff and is added to lastModified as it is. Otherwise
     * the delay doubles with each failure: numFailed 1 gives (1000+jitter)*30, which is 30000 to
     * 60000 ms, and numFailed 2 gives 60000 to 120000 ms.
     */
    public long getRetryTime() {
        if (retryAfter > 0) {
            return lastModified + retryAfter;
        }
        return lastModified + (1000 + jitter) * (30 << (numFailed - 1));
    }

    public boolean isReadyToStart(long nowTime) {
        // Control 1 blocks a start whatever the status. Statuses 0, 190, 192, 193 and 194 may
        // start; every other status may not.
        if (this.control == 1) {
            return false;
        }

        switch (this.status) {
            case 0:
                return true;
            case 190:
                return true;
            case 192:
            case 194:
                return true;
            case 193:
                return true;
        }

        return false;
    }

    public boolean isReadyToRetry(long nowTime) {
        // Narrower than isReadyToStart: only 0, 190 and 193 qualify, while 192 and 194 do not, and
        // control 1 again blocks.
        if (this.control == 1) {
            return false;
        }

        switch (this.status) {
            case 200:
                return false;
            case 0:
                return true;
            case 190:
                return true;
            case 193:
                return true;
        }

        return false;
    }

    public boolean shouldNotify() {
        // True only for a finished status (2xx, 4xx or 5xx per DownloadContract) combined with
        // visibility 1, the value the provider gives rows whose destination is 0 when no
        // visibility was passed.
        if (!DownloadContract.isFinishedStatus(this.status)) {
            return false;
        }
        return (this.visibility == 1);
    }

    /**
     * Called by DownloadThread once the download has finished: the component named by
     * notificationPackage and notificationClass, if any, gets android.intent.action.cm_DOWNLOAD_COMPLETED
     * with the row's URI and the notification extras.
     */
    public void done() {
        Context context = AppInitializer.getAppContext();
        if (context == null || TextUtils.isEmpty(notificationPackage) || TextUtils.isEmpty(notificationClass)) {
            return;
        }
        Intent intent = new Intent("android.intent.action.cm_DOWNLOAD_COMPLETED");
        intent.setClassName(notificationPackage, notificationClass);
        // The data is the row URI; rowId 42 gives contentUri/42.
        intent.setData(ContentUris.withAppendedId(DownloadContract.contentUri, rowId));
        if (notificationExtras != null) {
            intent.putExtra("notificationextras", notificationExtras);
        }
        context.sendBroadcast(intent);
    }

    public boolean isAllowedToDownload(boolean hasNetwork, boolean hasWifi) {
        if (!hasNetwork) {
            return false;
        }
        if (this.destination == 3) {
            return !hasWifi;
        } else {
            return true;
        }
    }
}
