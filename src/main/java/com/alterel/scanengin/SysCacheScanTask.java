/*
 * Measures cache sizes for a list of installed packages and reports each result to the task
 * listener as a CacheItem. doScan collects external storage roots and loads package names to
 * exclude from the cachew table. It also loads per-package overrides from the syscache table, then
 * walks the packages. Below API 26 each size arrives asynchronously through PackageStatObserver;
 * from API 26 scanStorageVolumes measures it inline. A shared AtomicInteger starts at the package
 * count and is decremented as packages complete or are skipped. The decrement that reaches zero
 * calls notifyFinished, which sends a closing CODE_SCAN_BEGIN once and detaches the listener.
 */
package com.alterel.scanengin;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.alterel.collections.map.LookupMap;
import com.alterel.data.cache.db.CacheListDbProvider;
import com.alterel.data.cache.db.DbProvider;
import com.alterel.data.cache.db.SysCacheDbProvider;
import com.alterel.data.cache.model.CacheItem;
import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.sysutil.CacheDbChecker;
import com.alterel.sysutil.DeviceUtils2;
import com.alterel.storage.StorageList;
import com.alterel.util.DatabaseHelper;
import com.alterel.util.ErrorReporter;
import com.alterel.util.HashUtil;
import com.alterel.util.SizeCalculator;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SysCacheScanTask extends ScanTask.BaseTask {
    /**
     * Message codes passed as the first argument of listener.callbackMessage; CODE_SCAN_BEGIN is
     * sent both when there is nothing to scan and as the closing message from notifyFinished.
     */
    public static final int CODE_SCAN_BEGIN = 1;
    public static final int CODE_PKG_FOUND = 2;
    public static final int CODE_ITEM_SCANNED = 3;
    public static final int CODE_COUNT = 4;
    public static final int CODE_ITEM_DONE = 5;
    public static final int CODE_SCAN_STEP = 6;
    public static final int CODE_STATS_READY = 7;
    /**
     * Bits tested against flags; flags starts at -1, all bits set, so by default labels are loaded
     * (FLAG_EXTRA_8) and CODE_STATS_READY is suppressed (FLAG_SKIP_CHECK).
     */
    public static final int FLAG_USE_LABEL = 2;
    public static final int FLAG_EXTRA_8 = 8;
    public static final int FLAG_SKIP_CHECK = 16;

    /**
     * Package name to CacheOverride, rebuilt from the syscache table on each doScan; a later row
     * with the same package name replaces an earlier one.
     */
    private LookupMap cacheOverrides;
    /**
     * Set once notifyFinished has sent the closing message, so concurrent completions cannot send
     * it twice.
     */
    private boolean finished;
    /**
     * Expected to hold PackageInfo objects; doScan casts each element.
     */
    private List packageInfos;
    private PackageManager packageManager;
    /**
     * Copied onto every reported item; false as constructed and not changed here.
     */
    private boolean systemApp;
    /**
     * Keys read from cachew and compared against HashUtil.getHash of each package name. While this
     * stays null, buildSizeInfo computes no external size.
     */
    private LookupMap cachedPackages;
    /**
     * Storage roots searched for Android/data/<pkg>/cache directories, rebuilt at the start of
     * each doScan.
     */
    private List externalDirs;
    private int flags;

    public SysCacheScanTask() {
        super();
        this.cacheOverrides = null;
        this.finished = false;
        this.packageInfos = null;
        this.packageManager = null;
        this.flags = -1;
        this.systemApp = false;
        this.cachedPackages = null;
        this.externalDirs = null;
    }

    // Packages listed in the cachew table are skipped by buildSizeInfo.
    private void loadCachedPackages() {
        // Returning here leaves any set from an earlier scan in place, because the clear below has
        // not run yet.
        if (!CacheDbChecker.canQuery(false)) {
            return;
        }
        if (this.cachedPackages != null) {
            this.cachedPackages.clear();
        }
        DbProvider provider = CacheListDbProvider.getProvider();
        if (provider == null) {
            return;
        }
        DatabaseHelper db = null;
        DatabaseHelper.QueryStatement statement = null;
        try {
            db = provider.acquireDb();
            if (db == null) {
                return;
            }
            statement = db.createStatement((" SELECT pkgname FROM cachew").trim());
            // A result of 1 from execute means the statement sits on the first row, so that row is
            // read before moveNext advances; empty names are skipped. If no row comes back, a null
            // map stays null.
            if (statement != null && 1 == statement.execute()) {
                if (this.cachedPackages == null) {
                    this.cachedPackages = new LookupMap();
                }
                if (!TextUtils.isEmpty(statement.getString(0))) {
                    this.cachedPackages.put(statement.getString(0), "1");
                }
                while (1 == statement.moveNext()) {
                    if (!TextUtils.isEmpty(statement.getString(0))) {
                        this.cachedPackages.put(statement.getString(0), "1");
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            // Runs on success, early return and exception alike, so the cursor is closed and the
            // connection goes back to the provider.
            if (statement != null) {
                statement.closeCursor();
            }
            if (db != null) {
                provider.releaseDb(db);
            }
        }
    }

    /**
     * Returns false only when no PackageManager has been set; every other path returns true, even
     * if it stops early.
     */
    private boolean doScan(TaskControl taskControl) {
        ScanListener listener = this.listener;
        if (listener != null) {
            listener.callbackMessage(CODE_SCAN_STEP, 0, 0, null);
        }

        PackageManager pm = this.packageManager;
        if (pm == null) {
            return false;
        }
        List packages = this.packageInfos;
        // With nothing to scan, the count and closing messages are sent here directly.
        // notifyFinished is not called, so finished stays false and the listener stays attached.
        if (packages == null || packages.isEmpty()) {
            if (listener != null) {
                listener.callbackMessage(CODE_COUNT, 0, 0, null);
                listener.callbackMessage(CODE_SCAN_BEGIN, 0, 0, null);
            }
            return true;
        }
        String externalDir = Environment.getExternalStorageDirectory().toString();
        this.externalDirs = null;
        // From API 19 every mounted path is collected. The primary external storage directory is
        // then always appended when it is non-empty.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            this.externalDirs = new StorageList().getMountedPaths();
        }

        if (!TextUtils.isEmpty(externalDir)) {
            if (this.externalDirs == null) {
                this.externalDirs = new ArrayList();
            }
            this.externalDirs.add(externalDir);
        }

        // Load cache packages
        loadCachedPackages();

        Method getSizeMethod;
        try {
            // getPackageSizeInfo(String, IPackageStatsObserver) is found by reflection on the
            // PackageManager's runtime class. If it is missing, the scan reports a count of zero
            // and ends, even on API 26+ where the method itself is not called.
            getSizeMethod = pm.getClass().
                    getMethod(
                            "getPackageSizeInfo",
                            new Class[]{
                                    String.class,
                                    IPackageStatsObserver.class
                            });
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
            getSizeMethod = null;
        }

        if (getSizeMethod == null) {
            if (listener != null) {
                listener.callbackMessage(CODE_COUNT, 0, 0, null);
                listener.callbackMessage(CODE_SCAN_BEGIN, 0, 0, null);
                return true;
            }
            return true;
        } else {
            DbProvider provider = SysCacheDbProvider.getProvider();
            DatabaseHelper db = null;
            // When the database cannot be queried or gives no connection, provider is set to null.
            // That skips the release below and leaves db null, so no overrides are loaded.
            if (CacheDbChecker.canQuery(false)) {
                db = provider.acquireDb();
                if (db == null) {
                    provider = null;
                }
            } else {
                provider = null;
            }

            // Starts at the package count. It goes down in the observer callback, in
            // scanStorageVolumes, after a failed invoke, and once for each package left unvisited
            // after a stop. The decrement that reaches zero triggers notifyFinished.
            AtomicInteger counter = new AtomicInteger(this.packageInfos.size());

            try {
                // Cleared before reloading, so an unreadable syscache table leaves no overrides
                // from a previous scan.
                if (this.cacheOverrides != null) {
                    this.cacheOverrides.clear();
                }

                if (db != null) {
                    DatabaseHelper.QueryStatement statement = db.createStatement((" SELECT desc, alertinfo, srsid, type, pkgname FROM syscache").trim());
                    if (statement != null && 1 == statement.execute()) {
                        if (this.cacheOverrides == null) {
                            this.cacheOverrides = new LookupMap();
                        }

                        // As with cachew, the first row is already current after execute, so it is
                        // read before the moveNext loop; rows with an empty package name are
                        // dropped.
                        CacheOverride override = new CacheOverride();
                        override.description = statement.getString(0);
                        override.alertInfo = statement.getString(1);
                        override.srsId = statement.getInt(2);
                        override.type = statement.getInt(3);
                        if (!TextUtils.isEmpty(statement.getString(4))) {
                            this.cacheOverrides.put(statement.getString(4), override);
                        }

                        for (; 1 == statement.moveNext(); ) {
                            override = new CacheOverride();
                            override.description = statement.getString(0);
                            override.alertInfo = statement.getString(1);
                            override.srsId = statement.getInt(2);
                            override.type = statement.getInt(3);
                            if (!TextUtils.isEmpty(statement.getString(4))) {
                                this.cacheOverrides.put(statement.getString(4), override);
                            }
                        }

                        try {
                            statement.closeCursor();
                        } catch(Throwable e) {
                            ErrorReporter.report(e);
                        }
                    } else if (statement != null) {
                        try {
                            statement.closeCursor();
                        } catch(Throwable e) {
                            ErrorReporter.report(e);
                        }
                    }
                }
            } catch(IllegalArgumentException e) {
                ErrorReporter.report(e);
            }

            if (provider != null) {
                try {
                    provider.releaseDb(db);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }

            // Tests FLAG_EXTRA_8, not FLAG_USE_LABEL; with the default flags of -1 this is true.
            boolean useLabel = (this.flags & FLAG_EXTRA_8) != 0;

            try {
                if (listener != null) {
                    // The total number of packages travels in arg1, before any per-package
                    // message.
                    listener.callbackMessage(CODE_COUNT, this.packageInfos.size(), 0, null);
                }

                int packageCount = this.packageInfos.size();
                int idx = 0;
                // Stop is checked before each package and again around loadLabel. A stop during
                // label loading therefore breaks out before CODE_PKG_FOUND is sent for that
                // package.
                while (idx < packageCount && (taskControl == null || !taskControl.isStopped())) {
                    PackageInfo packageInfo = (PackageInfo) this.packageInfos.get(idx);
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    String pkgLabel = appInfo.packageName;

                    if (useLabel) {
                        if (taskControl != null && taskControl.isStopped()) {
                            break;
                        }

                        pkgLabel = appInfo.loadLabel(this.packageManager).toString();
                        if (taskControl != null && taskControl.isStopped()) {
                            break;
                        }
                    }

                    if (listener != null) {
                        listener.callbackMessage(CODE_PKG_FOUND, 0, 0, appInfo.packageName);
                    }

                    CacheItem item = new CacheItem();
                    item.setAppInfo(appInfo);
                    if (useLabel) {
                        item.setLabel(pkgLabel);
                    }

                    try {
                        // Below API 26 the call returns at once and the size arrives later in
                        // PackageStatObserver.onGetStatsCompleted. From API 26 scanStorageVolumes
                        // measures the package and decrements the counter before returning.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            PackageStatObserver observer = new PackageStatObserver(item, counter);
                            getSizeMethod.invoke(this.packageManager, item.getPackageName(), observer);
                        } else {
                            this.scanStorageVolumes(item.getPackageName(), counter, item);
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                        // A failed call will never reach an observer, so this package's decrement
                        // happens here.
                        counter.decrementAndGet();
                    }

                    // Sent for each visited package, in addition to the CODE_ITEM_DONE sent when
                    // its size result is handled.
                    if (listener != null) {
                        listener.callbackMessage(CODE_ITEM_DONE, 0, 0, null);
                    }
                    ++idx;
                }

                // Packages skipped because of a stop still count down. For example, with 10
                // packages and a stop before index 4, this loop subtracts 6, so only outstanding
                // callbacks remain.
                while (idx < this.packageInfos.size()) {
                    counter.decrementAndGet();
                    ++idx;
                }

                return true;
            } finally {
                // Finishes here only if every result is already in; otherwise the last callback
                // calls notifyFinished. Passing taskControl here lets a status of 2 set arg1 to 1.
                if (listener != null && counter.get() <= 0) {
                    this.notifyFinished(listener, taskControl);
                }
            }
        }
    }

	/**
	 * Worked values: 1 CPU gives 2, 2 CPUs give 4, 4 CPUs give 6 (4 + 4/2), 8 CPUs give 12.
	 */
	private int getThreadCount() {
        int cpuCount = DeviceUtils2.getCpuCount();
        if (cpuCount > 2) {
            return cpuCount + cpuCount / 2;
        }
        return cpuCount * 2;
	}

    @Override
    public boolean scan(TaskControl taskControl) {
        return this.doScan(taskControl);
    }

    public void setPackages(List pkgs) {
        this.packageInfos = pkgs;
    }

    public void setPackageManager(PackageManager pm) {
        this.packageManager = pm;
    }

    // On API 17+ a cache of at most 24576 bytes, or exactly 28672 bytes, counts as empty.
    private long effectiveCacheSize(PackageStats ps) {
        long size = ps.cacheSize;
        // Examples on API 17+: 20000 gives 0, 24576 gives 0, 28672 gives 0, 30000 stays 30000.
        // Zero, negative values and sizes below API 17 pass through unchanged.
        if(size > 0 && Build.VERSION.SDK_INT >= 17) {
            if(size <= 24576) {
                return 0;
            }
            else if(28672 == size) {
                return 0;
            }
            else {
                return size;
            }
        }
        else {
            return size;
        }
    }

    /**
     * Returns null when the hashed package name is in cachedPackages. Otherwise it returns a
     * CacheSize whose size is ps.externalCacheSize plus the bytes found under each existing
     * <root>/Android/data/<pkg>/cache. It returns size 0 and pkg null when pkg, cachedPackages or
     * ps is null, when there are no roots, or when no such directory exists.
     */
    private CacheSize buildSizeInfo(String pkg, PackageStats ps) {
        String pkgName = HashUtil.getHash(pkg);
        if (this.cachedPackages != null && this.cachedPackages.containsKey(pkgName)) {
            return null;
        }

        CacheSize size = new CacheSize();
        if (pkg != null) {
            if (this.cachedPackages != null) {
                if (ps != null) {
                    if (this.externalDirs != null) {
                        if (!this.externalDirs.isEmpty()) {

                            List<File> dirs = new ArrayList<File>();
                            // A root appearing twice in externalDirs would have its directory
                            // counted twice.
                            for (String externalDir : (List<String>) this.externalDirs) {
                                File dataDir = new File(externalDir, "Android/data/" + pkg + "/cache");
                                if (dataDir.exists()) {
                                    dirs.add(dataDir);
                                }
                            }

                            if (!dirs.isEmpty()) {
                                // ps.externalCacheSize is counted only when at least one directory
                                // exists. Example: externalCacheSize 1000 and two directories
                                // whose results[0] are 500 and 300 give a size of 1800.
                                long externalCacheSize = ps.externalCacheSize;
                                long[] results = new long[3];
                                for (File dir : dirs) {
                                    // Reset before each directory so results[0] holds only that
                                    // directory's total when it is added.
                                    results[0] = 0;
                                    results[1] = 0;
                                    results[2] = 0;
                                    SizeCalculator.calculate(dir, results, null);
                                    externalCacheSize += results[0];
                                }

                                size.size = externalCacheSize;
                                size.pkg = pkg;
                            }
                        }
                    }
                }
            }
        }

        return size;
    }

    /**
     * Synchronized because it is reached from the scan thread and from observer callbacks.
     * finished makes the first caller send the closing message and later callers do nothing.
     * Callbacks pass a null taskControl, so arg1 is 1 only when doScan finishes with a status of
     * 2.
     */
    private synchronized void notifyFinished(ScanListener listener, TaskControl taskControl) {
        if (listener != null) {
            if (!this.finished) {
                int arg1 = 0;
                if (taskControl != null && 2 == taskControl.getStatus()) {
                    arg1 = 1;
                }
                listener.callbackMessage(CODE_SCAN_BEGIN, arg1, 0, null);
                this.detachCallback();
                this.finished = true;
            }
        }
    }

    /**
     * After this, code that reads this.listener afresh sends nothing more. The observer keeps the
     * reference it read on entry.
     */
    private void detachCallback() {
        this.listener = null;
    }

    /**
     * Runs inline on API 26+ and handles only the first volume, using the app-wide StorageManager.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void scanStorageVolumes(String pkgName, AtomicInteger counter, CacheItem item) {
        StorageManager storageManager = (StorageManager) MoSecurityApplication.getInstance()
                .getApplicationContext().getSystemService("storage");
        List<StorageVolume> volumes = storageManager.getStorageVolumes();

        for (StorageVolume volume : volumes) {
            volume.getUuid();
            try {
                // A newly built PackageStats has zero sizes, so only the directory walk in
                // buildSizeInfo adds to the item.
                PackageStats ps = new PackageStats(item.getPackageName());
                CacheSize sizeInfo = buildSizeInfo(item.getPackageName(), ps);
                // Returns inside the try still run the finally block, so an excluded package still
                // sends CODE_ITEM_DONE and counts down.
                if (sizeInfo == null) {
                    return;
                }

                // The size is added before the zero check, and an item with no external cache is
                // not reported.
                item.setSize(item.getSize() + sizeInfo.size);
                if (sizeInfo.size <= 0) {
                    return;
                }

                if (this.cacheOverrides != null) {
                    CacheOverride override = (CacheOverride) this.cacheOverrides.get(item.getPackageName());
                    if (override != null) {
                        item.setSrsId(override.srsId);
                        item.setDescription(override.description);
                        item.setAlertInfo(override.alertInfo);
                        item.setType(override.type);
                        item.setStatus(3, -1);

                        // An override with a positive type fills in the item's details but stops
                        // it from being reported through CODE_ITEM_SCANNED.
                        if (override.type > 0) {
                            return;
                        }
                    }
                }

                item.setSize(item.getSize());
                item.setScanType(1);
                item.setSystemApp(this.systemApp);
                if (this.listener != null) {
                    this.listener.callbackMessage(CODE_ITEM_SCANNED, 0, 0, item);
                }
            } catch (Exception e1) {
                ErrorReporter.report(e1);
            } finally {
                if (this.listener != null) {
                    this.listener.callbackMessage(CODE_ITEM_DONE, 0, 0, null);
                }
                // Passes a null taskControl, so the closing message carries arg1 0 when the last
                // package completes here.
                int left = counter.decrementAndGet();
                if (this.listener != null && left <= 0) {
                    this.notifyFinished(this.listener, null);
                }
            }
            // buildSizeInfo already covers every external dir, so one pass per package.
            break;
        }
    }

    @Override
    public String getTaskName() {
        return "SysCacheScanTask";
    }

    /**
     * Result of buildSizeInfo; pkg is set only when at least one cache directory was found.
     */
    public class CacheSize {
        long size;
        String pkg;
    }

    /**
     * One syscache row: its text fields, srsid and type are copied onto a matching CacheItem.
     */
    private class CacheOverride {
        String description;
        String alertInfo;
        public int type;
        int srsId;

        private CacheOverride() {
            super();
        }
    }

    /**
     * Receives the size result for one CacheItem and decrements the shared counter when the result
     * has been handled.
     */
    public class PackageStatObserver extends IPackageStatsObserver.Stub {
        private CacheItem info;
        private AtomicInteger counter;

        PackageStatObserver(CacheItem info, AtomicInteger counter) {
            super();
            this.info = info;
            this.counter = counter;
        }

        /**
         * listener is read once on entry, so one callback uses the same reference throughout even
         * if notifyFinished detaches it meanwhile.
         */
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            ScanListener listener = SysCacheScanTask.this.listener;
            if (listener != null && (SysCacheScanTask.this.flags & FLAG_SKIP_CHECK) == 0) {
                listener.callbackMessage(CODE_STATS_READY, 0, 0, pStats);
            }

            long cacheSize = 0;
            try {
                // The internal cache size after the API 17 threshold rule.
                cacheSize = SysCacheScanTask.this.effectiveCacheSize(pStats);
                CacheSize size = SysCacheScanTask.this.buildSizeInfo(info.getPackageName(), pStats);

                if (size == null) {
                    return;
                }

                info.setSize(info.getSize() + size.size);
                // Example: cacheSize 40000 and external 2000 give 42000, so the item is kept. The
                // size is 2000 now and 42000 after the later add, unless an override with a
                // positive type returns first. A cache of 20000 maps to 0, so with external 0 the
                // total is 0 and nothing is reported.
                long totalSize = cacheSize + size.size;
                if (totalSize <= 0) {
                    return;
                }

                if (SysCacheScanTask.this.cacheOverrides != null) {
                    CacheOverride override = (CacheOverride) SysCacheScanTask.this.cacheOverrides.get(info.getPackageName());
                    if (override != null) {
                        info.setSrsId(override.srsId);
                        info.setDescription(override.description);
                        info.setAlertInfo(override.alertInfo);
                        info.setType(override.type);
                        info.setStatus(3, -1);
                        if (override.type > 0) {
                            return;
                        }
                    }
                }

                info.setSize(info.getSize() + cacheSize);
                info.setScanType(1);
                info.setSystemApp(SysCacheScanTask.this.systemApp);
                if (listener != null) {
                    listener.callbackMessage(CODE_ITEM_SCANNED, 0, 0, info);
                    return;
                }
            }
            finally {
                // Runs after every return and after an exception, so each callback sends
                // CODE_ITEM_DONE and decrements exactly once.
                if (listener != null) {
                    listener.callbackMessage(CODE_ITEM_DONE, 0, 0, null);
                }
                int left = counter.decrementAndGet();
                if (listener != null) {
                    if (left <= 0) {
                        SysCacheScanTask.this.notifyFinished(listener, null);
                    }
                }
            }
        }
    }
}
