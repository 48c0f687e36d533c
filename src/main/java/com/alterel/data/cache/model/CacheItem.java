/*
 * Adds to the scan's cache item the app's ApplicationInfo and the cache-table fields (alert text,
 * type, scan type, srs id). It also holds a two-part status that starts at zero. Setting the app
 * info fills in the inherited package name and system-app flag as well.
 */
package com.alterel.data.cache.model;

import android.content.pm.ApplicationInfo;

/**
 * An app's system cache as the system-cache scan measures it, with what the cache tables say
 * about it.
 */
public class CacheItem extends com.alterel.junk.scan.item.CacheItem {
    private ApplicationInfo appInfo;
    private String alertInfo;
    private int type;
    private int scanType;
    private int srsId;
    private int status = 0;
    private int statusExtra = 0;

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
        // A null info is stored but leaves the inherited package name and system flag as they
        // were.
        if (appInfo != null) {
            this.packageName = appInfo.packageName;
            // FLAG_SYSTEM is a single bit of flags, so any other flags set alongside it do not
            // affect the test.
            this.systemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
    }

    public ApplicationInfo getAppInfo() { return appInfo; }

    public String getAlertInfo() { return alertInfo; }
    public void setAlertInfo(String alertInfo) { this.alertInfo = alertInfo; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public int getScanType() { return scanType; }
    public void setScanType(int scanType) { this.scanType = scanType; }

    public int getSrsId() { return srsId; }
    public void setSrsId(int srsId) { this.srsId = srsId; }

    /**
     * Both parts are set together; only the first has a getter here.
     */
    public void setStatus(int status, int extra) {
        this.status = status;
        this.statusExtra = extra;
    }

    public int getStatus() { return status; }
}
