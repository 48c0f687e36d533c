/*
 * Fluent builder for rows of the "gamemaster_download_mainprocess" table. Each setter writes one
 * column into the ReportBase map and returns this, so calls can be chained. report fills every
 * column in one chain and then sends the row with finish.
 */
package com.cmcm.download.report;

import com.cmcm.download.DownloadManager;
import com.drarivik.cloudconfig.util.NetworkUtil2;

public class DownloadReporter extends ReportBase{

    /**
     * Every new reporter starts with version 9 and appstore 1. Later setter calls overwrite them.
     */
    public DownloadReporter() {
        super("gamemaster_download_mainprocess");
        setVersion((byte) 9);
        setAppStore((byte) 1);
    }

    public DownloadReporter setPackageName(String packageName) {
        setString("package_name", packageName);
        return this;
    }

    public DownloadReporter setAppName(String appName) {
        setString("app_name", appName);
        return this;
    }

    public DownloadReporter setAction(byte action) {
        setByte("action", action);
        return this;
    }

    public DownloadReporter setAppStore(byte appStore) {
        setByte("appstore", appStore);
        return this;
    }

    public DownloadReporter setSource(int source) {
        setInt("source", source);
        return this;
    }

    public DownloadReporter setPage(int page) {
        setInt("page", page);
        return this;
    }

    public DownloadReporter setVersion(byte version) {
        setByte("version", version);
        return this;
    }

    /**
     * Reads the network type at call time and narrows it to a byte before storing it.
     */
    public DownloadReporter setNetState() {
        int state = NetworkUtil2.getNetworkType(DownloadManager.getInstance().getContext());
        setByte("netstate", (byte) state);
        return this;
    }

    public DownloadReporter setAppVer(int appVer) {
        setInt("appver", appVer);
        return this;
    }

    public DownloadReporter setAppSize(int appSize) {
        setInt("appsize", appSize);
        return this;
    }

    public DownloadReporter setInstallType(byte installType) {
        setByte("install_type", installType);
        return this;
    }

    /**
     * Source and page arrive as bytes and are widened to int columns. Values remain in the map
     * after finish, so reporting twice on one instance resends any column that was not
     * overwritten.
     */
    public void report(String packageName, String appName, byte action, int appVer, int appSize, byte installType, byte source,byte page) {
        this.setPackageName(packageName)
                .setAppName(appName)
                .setAction(action)
                .setAppVer(appVer)
                .setAppSize(appSize)
                .setInstallType(installType)
                .setNetState()
                .setSource(source)
                .setPage(page);
        // pagetype has no parameter and is always 0.
        setInt("pagetype", 0);
        this.finish();
    }
    
    
}
