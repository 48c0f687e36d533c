package com.alterel.scanengin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alterel.cleancloud.CloudQuery;
import com.alterel.junk.scan.item.CacheItem;
import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.storage.StorageList;
import com.alterel.util.SizeCalculator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Finds the installed apps' caches on the shared storage: each app's Android/data/<pkg>/cache
 * folder, and the folders the clean cloud knows the app keeps its cache in.
 */
public class CacheScanTask extends ScanTask.BaseTask {
    /** events, in the order a scan sends them */
    public static final int EVENT_FINISH = 1;
    public static final int EVENT_PACKAGE = 2;
    public static final int EVENT_FOUND = 3;
    public static final int EVENT_CHECKED = 4;
    public static final int EVENT_START = 5;
    public static final int EVENT_PACKAGE_DONE = 6;

    /** ask the clean cloud for more cache folders */
    public static final int FLAG_CLOUD = 0x10;
    /** include preinstalled apps */
    public static final int FLAG_SYSTEM_APPS = 0x20;
    /** look at the shared storage */
    public static final int FLAG_EXTERNAL = 0x80;

    private PackageManager packageManager;
    private List<PackageInfo> packages;
    private int flags = FLAG_EXTERNAL;

    public void setPackageManager(PackageManager pm) {
        this.packageManager = pm;
    }

    public void setPackages(List<PackageInfo> packages) {
        this.packages = packages;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public boolean scan(TaskControl taskControl) {
        ScanListener listener = this.listener;
        List<PackageInfo> pkgs = packages == null ? Collections.<PackageInfo>emptyList() : packages;
        if (listener != null) {
            listener.onScanEvent(EVENT_START, pkgs.size(), 0, null);
        }
        try {
            if ((flags & FLAG_EXTERNAL) == 0 || packageManager == null) {
                return true;
            }
            List<String> roots = new StorageList().getMountedPaths();
            Map<String, CloudQuery.CacheInfo> cloud = Collections.emptyMap();
            if ((flags & FLAG_CLOUD) != 0) {
                cloud = queryCloud(pkgs);
            }
            for (PackageInfo info : pkgs) {
                if (taskControl != null && taskControl.isStopped()) {
                    break;
                }
                ApplicationInfo app = info.applicationInfo;
                boolean system = app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (system && (flags & FLAG_SYSTEM_APPS) == 0) {
                    continue;
                }
                if (listener != null) {
                    listener.onScanEvent(EVENT_PACKAGE, 0, 0, info.packageName);
                }
                List<File> dirs = new ArrayList<File>();
                CloudQuery.CacheInfo known = cloud.get(info.packageName);
                for (String root : roots) {
                    dirs.add(new File(root, "Android/data/" + info.packageName + "/cache"));
                    if (known != null) {
                        for (String path : known.paths) {
                            dirs.add(new File(root, path));
                        }
                    }
                }
                String label = app == null ? info.packageName : app.loadLabel(packageManager).toString();
                for (File dir : dirs) {
                    if (!dir.exists()) {
                        continue;
                    }
                    long[] sizes = new long[3];
                    SizeCalculator.calculate(dir, sizes, null);
                    if (listener != null) {
                        listener.onScanEvent(EVENT_CHECKED, 0, 0, dir.getAbsolutePath());
                    }
                    if (sizes[0] <= 0) {
                        continue;
                    }
                    CacheItem item = new CacheItem();
                    item.setPackageName(info.packageName);
                    item.setLabel(label);
                    item.setPath(dir.getAbsolutePath());
                    item.setDir(dir.isDirectory());
                    item.setSize(sizes[0]);
                    item.setSystemApp(system);
                    item.setDescription(known != null && known.description != null ? known.description : "cache");
                    if (listener != null) {
                        listener.onScanEvent(EVENT_FOUND, 0, 0, item);
                    }
                }
                if (listener != null) {
                    listener.onScanEvent(EVENT_PACKAGE_DONE, 0, 0, null);
                }
            }
            return true;
        } finally {
            if (listener != null) {
                listener.onScanEvent(EVENT_FINISH, taskControl != null && taskControl.isStopped() ? 1 : 0, 0, null);
            }
        }
    }

    private Map<String, CloudQuery.CacheInfo> queryCloud(List<PackageInfo> pkgs) {
        MoSecurityApplication app = MoSecurityApplication.getInstance();
        Context context = app == null ? null : app.getApplicationContext();
        CloudQuery query = new CloudQuery(context);
        try {
            List<String> names = new ArrayList<String>();
            for (PackageInfo info : pkgs) {
                names.add(info.packageName);
            }
            return query.queryCache(names);
        } finally {
            query.release();
        }
    }

    @Override
    public String getTaskName() {
        return "CacheScanTask";
    }
}
