/*
 * Implements the remote IKSCleaner service. For each scan type it builds one engine task, wires
 * that task to a listener or adapter that forwards results to the caller's callback, and starts
 * it. Each scan keeps its ScanController in a field so stopScan can cancel it later. The same
 * controller goes to the listener, so the caller can also cancel from a progress callback. Update
 * checks go through one static UpdateManager, whose static listener forwards results to the update
 * callback supplied most recently, and all instances share it.
 */
package com.alterel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.alterel.keniu.security.core.CleanerEngine;
import com.alterel.keniu.security.core.update.UpdateManager;
import com.alterel.prefs.AppPrefs;
import com.alterel.locale.LocaleConfig;
import com.alterel.scanengin.AdDirScanTask;
import com.alterel.scanengin.ApkScanTask;
import com.alterel.scanengin.CacheScanTask;
import com.alterel.scanengin.NetworkSettings;
import com.alterel.scanengin.ResidualScanTask;
import com.alterel.scanengin.ScanController;
import com.alterel.scanengin.SysCacheScanTask;
import com.alterel.sdk.IAdDirCallback;
import com.alterel.sdk.IApkCallback;
import com.alterel.sdk.ICacheCallback;
import com.alterel.sdk.ICmSdkUpdateCallback;
import com.alterel.sdk.IKSCleaner;
import com.alterel.sdk.IResidualCallback;
import com.alterel.sdk.ISystemCacheCallback;
import com.alterel.util.IProgressCtrl;
import com.alterel.util.SizeCalculator;
import com.alterel.util.ErrorReporter;

import java.io.File;
import java.util.List;

public class KSCleanerImpl extends IKSCleaner.Stub {

    private static UpdateManager updateManager = new UpdateManager();
    private static ICmSdkUpdateCallback updateCallback = null;

    /**
     * Start notifications are dropped. Only finish results reach updateCallback, which
     * startUpdateCheck must have set before these fire.
     */
    private static UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {
        @Override
        public void onStartCheck() {
        }

        @Override
        public void FinishUpdateCheck(int resultCode, long startTime, String results) {
            try {
                updateCallback.FinishUpdateCheck(resultCode, startTime, results);
            } catch (RemoteException e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        public void onStartData() {
        }

        @Override
        public void FinishUpdateData(int resultCode) {
            try {
                updateCallback.FinishUpdateData(resultCode);
            } catch (RemoteException e) {
                ErrorReporter.report(e);
            }
        }
    };

    /**
     * Static, so calling setDebug on any instance changes it for all of them.
     */
    public static boolean debugMode = false;

    private final static int VERSION = 1;

    private Context context;

    private ScanController residualScanner;
    private ScanController systemCacheScanner;
    private ScanController cacheScanner;
    private ScanController apkScanner;
    private ScanController adDirScanner;

    public KSCleanerImpl(Context context) {
        this.context = context;
    }

    @Override
    public String[] getCanDeleteResidualFilePaths(String packageName) {
        // Same lookup as getResidualFilePaths, but with false as the final argument.
        return ResidualPaths.getFilePaths(packageName, context.getApplicationContext(), false);
    }

    @Override
    public String getDataVersion() {
        return CleanerEngine.getInstance().getDataVersion();
    }

    @Override
    public String[] getResidualFilePaths(final String packageName) {
        return ResidualPaths.getFilePaths(packageName, context.getApplicationContext(), true);
    }

    @Override
    public void init(String rsaKey, String rsaSigned) {
        // Builds a locale config from the caller's key and signature and registers it with the
        // AppPrefs instance for the application context.
        LocaleConfig localeConfig = new LocaleConfig(context.getApplicationContext(), rsaKey, rsaSigned);
        AppPrefs.getInstance(context.getApplicationContext()).addLocaleConfig(localeConfig);
    }

    @Override
    public boolean isEnableNetworkAccess() {
        return NetworkSettings.isEnabled(context);
    }

    @Override
    public long pathCalcSize(String path) {
        // A null path yields 0 without touching the file system.
        if (path == null) return 0;

        File file = new File(path);
        // The calculator fills this array, and only its first slot is returned.
        long[] sizes = new long[3];
        SizeCalculator.calculate(file, sizes, new IProgressCtrl() {
            // Never requests a stop, so this control does not cut the size walk short.
            @Override
            public boolean isStop() {
                return false;
            }
        });

        return sizes[0];
    }

    @Override
    public void scanAdDir(IAdDirCallback callback) {
        AdDirScanTask adDirScanTask = new AdDirScanTask(null);
        adDirScanTask.setFlags(0);
        // Each call replaces the previous controller, so a later stopScan cancels only the latest
        // scan of this kind; the other scan methods follow the same pattern.
        adDirScanner = new ScanController();

        final AdDirScanListener adDirScanListener = new AdDirScanListener(callback, adDirScanner);
        adDirScanTask.addListener(adDirScanListener);
        adDirScanTask.startScan(adDirScanner);
    }

    @Override
    public void scanApk(IApkCallback callback) {
        final ApkScanTask apkScanTask = new ApkScanTask();
        apkScanner = new ScanController();

        final ApkCallbackAdapter apkCallbackAdapter = new ApkCallbackAdapter(callback, apkScanner);
        apkScanTask.addListener(apkCallbackAdapter);
        apkScanTask.startScan(apkScanner);
    }

    @Override
    public void scanCache(int flags, ICacheCallback callback) {
        final CacheScanTask cacheScanTask = new CacheScanTask();

        PackageManager pm = context.getPackageManager();
        // The installed package list is read once per call and handed to the task.
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        cacheScanTask.setPackageManager(pm);
        cacheScanTask.setPackages(packages);

        int scanFlags = 0;
        // Caller bit 0x1 chooses 144 instead of 128, and bit 0x2 adds 0x20. For example, flags 3
        // gives 144 | 0x20 = 176, and flags 0 gives 128.
        if ((flags & 0x1) != 0) {
            scanFlags |= 144;
        } else {
            scanFlags |= 128;
        }

        if ((flags & 0x2) != 0) {
            scanFlags |= 0x20;
        }

        cacheScanTask.setFlags(scanFlags);
        cacheScanner = new ScanController();

        final CacheScanListener cacheScanListener = new CacheScanListener(callback, cacheScanner);
        cacheScanTask.addListener(cacheScanListener);
        cacheScanTask.scan(cacheScanner);
    }

    @Override
    public void scanResidual(int flags, IResidualCallback callback) {

        final ResidualScanTask residualScanTask = new ResidualScanTask();

        int scanFlags = 0;

        // Caller bits map to 256 and 0x200, and 0x400 is always added. For example, flags 3 gives
        // 0x100 | 0x200 | 0x400 = 0x700.
        if ((flags & 0x1) != 0) {
            scanFlags |= 256;
        }

        if ((flags & 0x2) != 0) {
            scanFlags |= 0x200;
        }

        scanFlags |= 0x400;
        residualScanTask.setFlags(scanFlags);
        residualScanner = new ScanController();

        final ResidualCallbackAdapter residualAdapter = new ResidualCallbackAdapter(callback, residualScanner);
        residualScanTask.addListener(residualAdapter);
        residualScanTask.scan(residualScanner);
    }

    @Override
    public void scanSystemCache(ISystemCacheCallback callback) {
        SysCacheScanTask sysCacheScanTask = new SysCacheScanTask();
        systemCacheScanner = new ScanController();

        final SystemCacheScanListener systemCacheScanListener = new SystemCacheScanListener(callback, systemCacheScanner);
        sysCacheScanTask.addListener(systemCacheScanListener);

        sysCacheScanTask.setPackageManager(context.getPackageManager());
        sysCacheScanTask.setPackages(context.getPackageManager().getInstalledPackages(0));
        sysCacheScanTask.scan(systemCacheScanner);
    }

    @Override
    public void setDebug(boolean val) {
        debugMode = val;
    }

    @Override
    public void setEnableNetworkAccess(boolean onoff) {
        NetworkSettings.setEnabled(context, onoff);
    }

    @Override
    public void startUpdateCheck(ICmSdkUpdateCallback listener) {
        // Overwrites the shared static callback, so a later check from any instance redirects both
        // the check results and the data results.
        updateCallback = listener;
        updateManager.addListener(updateListener);
        updateManager.checkUpdate();
    }

    @Override
    public void startUpdateData() {
        // Results arrive through the listener that startUpdateCheck registers, so that call must
        // come first for FinishUpdateData to reach a caller.
        updateManager.updateData();
    }

    @Override
    public void stopScan() {
        // Each controller is cancelled and then cleared, so calling this again does nothing.
        // Listeners keep their own reference, so cancels they trigger still work.
        if (cacheScanner != null) {
            cacheScanner.cancel();
            cacheScanner = null;
        }

        if (residualScanner != null) {
            residualScanner.cancel();
            residualScanner = null;
        }

        if (systemCacheScanner != null) {
            systemCacheScanner.cancel();
            systemCacheScanner = null;
        }

        if (apkScanner != null) {
            apkScanner.cancel();
            apkScanner = null;
        }

        if (adDirScanner != null) {
            adDirScanner.cancel();
            adDirScanner = null;
        }
    }

    @Override
    public int getVersion() {
        return VERSION;
    }
}
