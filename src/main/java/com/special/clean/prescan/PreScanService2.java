/*
 * Drives a bound cleaning service through its scans and gathers the results into one shared
 * CacheScanner. Once bindCleaner's connection comes up, the binder is stored, initialized with the
 * device locale, and a scan run starts on a new thread. Every callback stub funnels items,
 * progress and finish signals into emitNotice, which updates the result and posts a notice to the
 * main thread through EventCenter. deleteAllFiles later removes the selected items on a one-thread
 * executor, and unbind ends the session and drops the singleton.
 */
package com.special.clean.prescan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alterel.CleanService;
import com.alterel.sdk.IAdDirCallback;
import com.alterel.sdk.IApkCallback;
import com.alterel.sdk.ICacheCallback;
import com.alterel.sdk.ICmSdkUpdateCallback;
import com.alterel.sdk.IKSCleaner;
import com.alterel.sdk.IResidualCallback;
import com.alterel.sdk.ISystemCacheCallback;
import com.special.base.application.BaseApplication;
import com.special.clean.CleanConstants;
import com.special.clean.bean.CacheItem;
import com.special.clean.bean.CacheScanner;
import com.special.clean.bean.CleanNoticationBean;
import com.special.utils.FileUtils;
import com.special.utils.Logger;
import com.special.utils.MainThreadUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * CM 扫描代理类。
 */
public class PreScanService2 {

    private static final String TAG = "PreScanService-AlteRelUtils";

    /**
     * 扫描结果的类型
     */
    private static final int NT_CACHE = 0;
    private static final int NT_RESIDUAL = 1;
    private static final int NT_ADDIR = 2;
    private static final int NT_APK = 3;
    /**
     * NT_SYSCACHE is the one type emitNotice treats differently: the item path is recorded in
     * paths and the total may come from getTotalbytes.
     */
    private static final int NT_SYSCACHE = 4;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built object;
     * clearReferences resets it so the next getInstance builds a fresh one.
     */
    private static volatile PreScanService2 instance = null;

    /**
     * true  正在扫描
     * false 未开始或扫描结束
     */
    private boolean scanning = false;

    /**
     * 扫描结果
     */
    private CacheScanner scanResult;

    private ServiceConnection serviceConnection;

    /**
     * Set in onServiceConnected and nulled on disconnect; every scan method and pathCalcSize call
     * goes through it, so before connection those calls throw NullPointerException.
     */
    private IKSCleaner cleaner;

    private Context context;

    /**
     * One thread, so deleteAllFiles tasks run one at a time in submission order; unbind shuts it
     * down for good.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    public CacheScanner getScanResult() {
        return scanResult;
    }

    private PreScanService2() {
        scanResult = new CacheScanner();
    }

    public static PreScanService2 getInstance() {
        if (instance == null) {
            synchronized (PreScanService2.class) {
                if (instance == null) {
                    instance = new PreScanService2();
                }
            }
        }
        return instance;
    }

    /**
     * 绑定服务
     */
    public void bindCleaner(Context context) {
        // Kept so initCleaner can read its locale and unbind can call unbindService on it.
        this.context = context;

        Log.i(TAG, "getIKScleaner()");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "getIKScleaner()-onServiceConnected()");
                // Each new connection wraps the binder, initializes it and starts a fresh scan
                // run; nothing scans from bindCleaner itself.
                cleaner = IKSCleaner.Stub.asInterface(service);
                initCleaner(PreScanService2.this.context);
                startScan2();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                cleaner = null;
                Log.i(TAG, "getIKScleaner()-onServiceDisconnected()");
                Log.e(TAG, "onServiceDisconnected: ");
            }
        };
        Intent bindIntent = new Intent("com.alterel.action.sdk.CleanService");
        bindIntent.setClass(this.context, CleanService.class);
        this.context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initCleaner(Context context) {
        try {
            // Any failure here, including a remote error from init, is only printed, so the scan
            // still starts.
            Locale l = context.getResources().getConfiguration().locale;
            String lang = l.getLanguage();
            String country = l.getCountry();
            cleaner.init(lang, country);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动扫描
     */
    public void startScan2() {
        Log.i(TAG, "startScan()");
        // Results are cleared before the flag is raised, so notices from this run add onto an
        // empty result.
        scanResult.refresh();
        scanning = true;
        // Scans are issued in a fixed order: residual, APK, system cache, ad folders, app cache. A
        // failure in one, such as a RemoteException or a null cleaner, sends a finish notice and
        // the next scan still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "startScan()02");
                // unbind may clear the flag before this thread runs, in which case nothing is
                // scanned.
                if (scanning) {
                    Log.i(TAG, "startScan()03");
                    try {
                        scanResidual();
                    } catch (Exception e) {
                        notifyFinished();
                    }
                    try {
                        scanApk();
                    } catch (Exception e) {
                        notifyFinished();
                    }
                    try {
                        scanSystemCache();
                    } catch (Exception e) {
                        notifyFinished();
                    }
                    try {
                        scanAdDir();
                    } catch (Exception e) {
                        notifyFinished();
                    }
                    try {
                        scanCache();
                    } catch (Exception e) {
                        notifyFinished();
                    }
                    // Fifteen days is 15 * 24 * 3600 * 1000 = 1,296,000,000 ms; the int product
                    // 1,296,000 is widened by the long literal before it could overflow. Once the
                    // stored time is older, an update check runs and the time is saved again even
                    // if the check failed.
                    if (System.currentTimeMillis() - CleanPrefs.getInstance().getAlteRelFrequency() > 15 * 24 * 3600 * 1000L) {
                        try {
                            checkUpdate();
                        } catch (Exception e) {
                            notifyFinished();
                        }
                        CleanPrefs.getInstance().setAlteRelFrequency(System.currentTimeMillis());
                    }
                }
            }
        }
        ).start();
    }

    /**
     * 扫描应用缓存
     */
    public void scanCache() throws RemoteException {
        cleaner.scanCache(1, cacheCallback);
    }

    /**
     * 扫描手机中残留的垃圾文件
     */
    public void scanResidual() throws RemoteException {
        // Each scan method only hands its callback stub to the service; results come back through
        // the stub, not as a return value.
        cleaner.scanResidual(1, residualCallback);
    }

    /**
     * 扫描广告文件夹
     */
    public void scanAdDir() throws RemoteException {
        cleaner.scanAdDir(adDirCallback);
    }

    /**
     * 扫描apk文件
     */
    public void scanApk() throws RemoteException {
        cleaner.scanApk(apkCallback);
    }

    /**
     * 系统缓存垃圾的扫描
     */
    public void scanSystemCache() throws RemoteException {
        cleaner.scanSystemCache(systemCacheCallback);
    }

    /**
     * 检查规则更新
     */
    public void checkUpdate() throws RemoteException {
        cleaner.startUpdateCheck(updateCallback);
    }

    /**
     * 解除绑定
     */
    public void unbind() {
        Log.i(TAG, "unBindService() " + Log.getStackTraceString(new Throwable()));
        // unbindService runs whenever a binding was requested, connected or not.
        if (serviceConnection != null && context != null) {
            Log.i(TAG, "unBindService()01");
            context.unbindService(serviceConnection);
        }
        // With the flag cleared, emitNotice drops any callbacks still arriving.
        scanning = false;
        // After shutdown, deleteAllFiles' execute call is rejected with
        // RejectedExecutionException, which it catches and prints.
        executor.shutdown();
        // Dropping the singleton means the next getInstance creates a new object with a new
        // executor and an empty result.
        clearReferences();
        serviceConnection = null;
        context = null;
        Log.i(TAG, "unBindService()03");
    }

    /**
     * 清空持有的外部对象
     */
    public void clearReferences() {
        context = null;
        instance = null;
    }

    /**
     * 发送扫描完成消息
     */
    private void notifyFinished() {
        // With no subgroup, size 0 and type -1, this adds nothing to the total but still calls
        // estimateCache and sends the current total with enabled set. Each finish callback and
        // each failed scan call this, so one run can send several.
        emitNotice(null, null, null, true, -1, 0);
    }

    /**
     * 发送扫描到item的消息
     */
    private void onItemScanned(String s) {
        // Progress notice: only the path is set, so the total is unchanged and enabled is false.
        emitNotice(null, null, s, false, -1, 0);
    }

    /**
     * 发送扫描到的条目
     */
    private void reportItem(String group, String subgroup, int nodeType, String name, long nodeSize) {
        emitNotice(group, subgroup, name, false, nodeType, nodeSize);
    }

    private void emitNotice(@Nullable String group, @Nullable String subgroup, @Nullable String scanPath, boolean success, @Nullable int nodeType, long nodeSize) {
        // Drops callbacks arriving before any scan started or after unbind.
        if (!scanning) {
            return;
        }

        // A non-empty subgroup with size 0 gets its size from the service; if that call fails the
        // size stays 0. The subgroup is also added to the labels.
        if (!TextUtils.isEmpty(subgroup)) {
            if (nodeSize == 0 && !TextUtils.isEmpty(subgroup)) {//clean master SDK返回的结果存在没有大小的情况,需重新计算
                try {
                    nodeSize = cleaner.pathCalcSize(subgroup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            scanResult.getLabels().add(subgroup);
        }
        // System cache hits are recorded under scanPath, other types under subgroup. Example:
        // onFindCacheItem(T, P, S) arrives as group P and scanPath T, so this calls
        // estimateCache(P, S, 4, T) and adds T to paths.
        if (nodeType == NT_SYSCACHE) {
            //item
            scanResult.estimateCache(group, nodeSize, nodeType, scanPath);
            scanResult.getPaths().add(scanPath);
        } else {
            //group
            scanResult.estimateCache(group, nodeSize, nodeType, subgroup);
        }

        //扫描系统缓存时不用正常方式获取总值
        long total = (nodeType == NT_SYSCACHE && !scanResult.isBelowM()) ? scanResult.getTotalbytes() : scanResult.addTotal(nodeSize);

        // For system cache when isBelowM is false the total is read from getTotalbytes and
        // nodeSize is not added; otherwise nodeSize is added to the running total. The notice
        // carries group, scanPath and success.
        dispatchNotice(
                new CleanNoticationBean.Builder()
                        .setMessage("com.special.clean.fragment.CleanScaningFragment")
                        .setSubtitle(group)
                        .setDetail(scanPath)
                        .setSize(total)
                        .setEnabled(success)
                        .build()
        );
    }

    /**
     * 发送事件消息
     */
    private void dispatchNotice(final CleanNoticationBean notice) {
        // 把消息分发到UI线程中
        MainThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (notice != null) {
                    // This runs on the main thread, so TYPE_CLEAN_MASTER listeners are called
                    // there with the notice as arg1 and a null arg2.
                    EventCenter.getInstance().dispatch(EventCenter.EventType.TYPE_CLEAN_MASTER, notice, null);
                }
            }
        });
    }

    ICacheCallback.Stub cacheCallback = new ICacheCallback.Stub() {
        @Override
        public void onStartScan(int i) {
            Logger.infoWithTag(TAG, "ICacheCallback.onStartScan(), i=" + i);
        }

        @Override
        public boolean onScanItem(String s, int i) {
            onItemScanned(s);
            return false;
        }

        @Override
        public void onFindCacheItem(String type, String title, String path, boolean isDir, String description, String pkgName) {
            // Size is passed as 0, so emitNotice asks the service for a size via pathCalcSize.
            // The row name holds the path: rows of one name merge, and a row deletes one path.
            reportItem(title + " " + path, path, NT_CACHE, path, 0);
        }

        @Override
        public void onCacheScanFinish() {
            Logger.infoWithTag(TAG, "ICacheCallback.onCacheScanFinish()");
            notifyFinished();
        }
    };

    IResidualCallback.Stub residualCallback = new IResidualCallback.Stub() {
        @Override
        public void onStartScan(int i) {
            Logger.infoWithTag(TAG, "IResidualCallback.onStartScan(), i=" + i);
        }

        @Override
        public boolean onScanItem(String s, int i) {
            onItemScanned(s);
            return false;
        }

        @Override
        public void onFindResidualItem(String path, String name, boolean isFile, String type) {
            // Residual hits use the name as group and the path as subgroup, so a zero size is
            // filled in by pathCalcSize on that path.
            reportItem(name, path, NT_RESIDUAL, null, 0);
        }

        @Override
        public void onFindEmptyFloder(String foldPath, long fileCount, boolean isFile, String flag) {
        }

        @Override
        public void onResidualScanFinish() {
            Logger.infoWithTag(TAG, "IResidualCallback.onResidualScanFinish()");
            notifyFinished();
        }
    };

    IAdDirCallback.Stub adDirCallback = new IAdDirCallback.Stub() {
        @Override
        public void onStartScan(int i) {
            Logger.infoWithTag(TAG, "IAdDirCallback.onStartScan(), i=" + i);
        }

        @Override
        public boolean onScanItem(String s, int i) {
            onItemScanned(s);
            return false;
        }

        @Override
        public void onFindAdDir(String foldPath, String pkgName) {

        }

        @Override
        public void onFindAdDirAndSize(String foldPath, String pkgName, long foldSize) {
            // The name is the group and the folder path the subgroup (the path deleted), with
            // the size taken from the service.
            reportItem(pkgName, foldPath, NT_ADDIR, null, foldSize);
        }

        @Override
        public void onAdDirScanFinish() {
            Logger.infoWithTag(TAG, "IAdDirCallback.onAdDirScanFinish()");
            notifyFinished();
        }
    };

    IApkCallback.Stub apkCallback = new IApkCallback.Stub() {
        @Override
        public void onStartScan(int i) {
            Logger.infoWithTag(TAG, "IApkCallback.onStartScan(), i=" + i);
        }

        @Override
        public void onFile(String pkgName, String filePath, long filePkgSize) {
            // APK hits are grouped by package name with the file path as subgroup; a zero size
            // triggers pathCalcSize.
            reportItem(pkgName, filePath, NT_APK, null, filePkgSize);
        }

        @Override
        public void onApkScanFinish() {
            Logger.infoWithTag(TAG, "IApkCallback.onApkScanFinish()");
            notifyFinished();
        }
    };

    ISystemCacheCallback.Stub systemCacheCallback = new ISystemCacheCallback.Stub() {
        @Override
        public void onStartScan(int i) {
            Logger.infoWithTag(TAG, "ISystemCacheCallback.onStartScan(), i=" + i);
        }

        @Override
        public boolean onScanItem(String s, int i) {
            onItemScanned(s);
            return false;
        }

        @Override
        public void onFindCacheItem(String title, String path, long cacheSize) {
            // No subgroup here, so no label is added and a zero size is not looked up.
            reportItem(path, null, NT_SYSCACHE, title, cacheSize);
        }

        @Override
        public void onCacheScanFinish() {
            Logger.infoWithTag(TAG, "ISystemCacheCallback.onCacheScanFinish()");
            notifyFinished();
        }
    };

    ICmSdkUpdateCallback updateCallback = new ICmSdkUpdateCallback.Stub() {
        @Override
        public void FinishUpdateCheck(int infotype, long totalsize, String version) throws RemoteException {
            // Data is fetched only when the check reports info type 0 with a non-zero size;
            // FinishUpdateData ignores the outcome.
            if (totalsize != 0 && infotype == 0) {
                cleaner.startUpdateData();
            }
        }

        @Override
        public void FinishUpdateData(int infotype) {

        }
    };

    public void deleteAllFiles() {
        try {
            // Runs on the executor: for every item whose category equals the first selection
            // state, the file or directory named by the item's group string is deleted. Calling
            // after unbind is rejected by the shut-down executor and only printed.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.infoWithTag(TAG, "deleteAllFile() =========start");
                    for (List<CacheItem> group : scanResult.getGroups()) {
                        for (CacheItem item : group) {
                            if (item != null && item.getCategory().equals(CleanConstants.selectionStates[0])) {
                                File f = new File(item.getGroup());
                                if (f.isDirectory()) {
                                    FileUtils.deleteDirectory(f);
                                } else {
                                    FileUtils.deleteFile(f);
                                }
                            }
                        }
                    }
                    // freeStorage runs only when isBelowM holds and the first group's first item
                    // is selected; an empty first group skips it.
                    if (scanResult.isBelowM() && scanResult.getGroups().get(0).size() > 0 && scanResult.getGroups().get(0).get(0).getCategory().equals(CleanConstants.selectionStates[0])) {
                        freeStorage();
                    }
                    // Results are cleared whether or not the deletes succeeded.
                    scanResult.refresh();
                    Logger.infoWithTag(TAG, "deleteAllFile() =========end");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void freeStorage() {
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        // Takes the first public method named freeStorageAndNotify and calls it with
        // Long.MAX_VALUE and an observer that ignores the result; any failure, including arguments
        // that do not match, is printed, and the loop stops after that first match.
        Method[] methods = PackageManager.class.getMethods();
        for (Method method : methods) {
            if ("freeStorageAndNotify".equals(method.getName())) {
                try {
                    method.invoke(pm, Long.MAX_VALUE, new android.content.pm.IPackageDataObserver.Stub() {
                        @Override
                        public void onRemoveCompleted(String filename, boolean succeeded) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
