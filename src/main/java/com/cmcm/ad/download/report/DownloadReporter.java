/*
 * Collects one download event and hands it to ReportBase's report(). reportSync posts the work to
 * BackgroundThread. There, fillReport resolves the posid and sets the package, app name, version,
 * size, install type, action, network state and upload time, and report() sends them. The posid
 * that action 1 stores in DownloadPrefs under the package name is read back for later actions and
 * removed after action 7.
 */
package com.cmcm.ad.download.report;

import android.text.TextUtils;

import com.cmcm.ad.data.util.NetworkUtils;
import com.cmcm.ad.download.DownloadPrefs;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.report.ReportBase;
import com.special.base.application.BaseApplication;
import com.special.concurrent.background.BackgroundThread;

/**
 * @des Download monitoring report
 * <p>
 * The posid is cached per package name by this module when a download starts
 * and read back for the later events of that package.
 */
public class DownloadReporter extends ReportBase {
    private static final String REPORT_NAME = "cm_cn_app_download_mainprocess";

    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_APPNAME = "app_name";
    private static final String KEY_UPTIME = "uptime2";
    private static final String KEY_ACTION = "action";
    private static final String KEY_NETSTATE = "netstate";
    private static final String KEY_POSID = "posid";
    private static final String KEY_APPVER = "appver";
    private static final String KEY_APPSIZE = "appsize";
    private static final String INSTALL_TYPE = "install_type";

    /**
     * The defaults make every key present even when a call supplies no value for it.
     */
    public DownloadReporter() {
        setEventName(REPORT_NAME);
        enable();
        resetDefaults();
    }

    protected void resetDefaults() {
        setPackageName("");
        setAppName("");
        setAction(0);
        setNetState(0);
        setPosId(null);
        setAppVer(0);
        setAppSize(0L);
        setInstallType(0);
    }

    private DownloadReporter setPackageName(String packageName) {
        putParam(KEY_PACKAGE_NAME, packageName);
        return this;
    }

    private DownloadReporter setAppName(String appName) {
        putParam(KEY_APPNAME, appName);
        return this;
    }

    public DownloadReporter setAction(int action) {
        putParam(KEY_ACTION, action);
        return this;
    }

    private DownloadReporter setNetState(int netState) {
        putParam(KEY_NETSTATE, netState);
        return this;
    }

    /**
     * posid is sent as an integer: "1234" becomes 1234, while empty or non-numeric text such as
     * "abc" becomes 0.
     */
    private DownloadReporter setPosId(String posId) {
        if (TextUtils.isEmpty(posId)) {
            putParam(KEY_POSID, Integer.valueOf(0));
        } else {
            try {
                putParam(KEY_POSID, Integer.valueOf(posId));
            } catch (NumberFormatException e) {
                putParam(KEY_POSID, Integer.valueOf(0));
            }
        }
        return this;
    }

    private DownloadReporter setAppVer(int appver) {
        putParam(KEY_APPVER, appver);
        return this;
    }

    private DownloadReporter setAppSize(long appsize) {
        putParam(KEY_APPSIZE, appsize);
        return this;
    }

    private DownloadReporter setInstallType(int type) {
        putParam(INSTALL_TYPE, type);
        return this;
    }

    private DownloadReporter setUptime() {
        // Upload time in whole seconds since the epoch, sent as a string.
        putParam(KEY_UPTIME, String.valueOf(System.currentTimeMillis() / 1000));
        return this;
    }


    private int getNetType() {
        int netType = NetworkUtils.getNetworkType(BaseApplication.getAppContext());
        // A network type of 0 from NetworkUtils is reported as 64.
        return (netType == 0 ? 64 : netType);
    }

    private DownloadReporter fillReport(final String pkgName, final String appName, final String url, final String posid,
                                        final int appVer, final long appSize, final int installType, final int action) {


        // With an empty pkgName this returns without touching posid, which leaves the default of
        // 0.
        resolvePosId(pkgName, url, posid, action);

        // A null package or app name keeps the earlier value, which on a new reporter is the empty
        // default.
        if (pkgName != null) {
            setPackageName(pkgName);
        }
        if (appName != null) {
            setAppName(appName);
        }
        setAppVer(appVer);
        setAppSize(appSize);
        setInstallType(installType);

        setAction(action);
        setNetState(getNetType());
        setUptime();
        return this;
    }

    private void resolvePosId(String pkgname, String url, String posid, int action) {
        if (TextUtils.isEmpty(pkgname)) {
            return;
        }
        // Action 1 stores the posid for the package; other actions read it back.
        if (action == 1) {
            // A null posid is stored as an empty string, which setPosId reports as 0.
            if (posid == null) {
                posid = "";
            }
            DownloadPrefs.getInstance().putString(pkgname,  posid);
        } else {
            // The posid argument is ignored for these actions. A package with no stored posid
            // gives null, which is reported as 0.
            posid = DownloadPrefs.getInstance().getString(pkgname, null);
        }
        setPosId(posid);
    }

    public void reportSync(final String pkgName, final String appName, final String url, final String posid,
                           final int appVer, final long appSize, final int installType, final int action) {
        AdLogger.logInfoTagged("dlreport", "syncReport: ++++++++++++++++++++++++++++++++++++++ " + action);
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                fillReport(pkgName, appName, url, posid, appVer, appSize, installType, action);
                // Action 7 drops the stored posid for the package after filling, so later events
                // for it report 0. The event is still sent after the removal.
                if (action == 7) {
                    if (DownloadPrefs.getInstance().contains(pkgName, false)) {
                        DownloadPrefs.getInstance().remove(pkgName);
                    }
                }
                report();
            }
        });
    }
}
