/*
 * Looks for the given packages' cache folders on every mounted storage root and reports each
 * non-empty one as a CacheItem. Callers set the PackageManager, package list and flags before
 * scan; without FLAG_EXTERNAL or a manager, only START and FINISH are sent. With FLAG_CLOUD, the
 * clean cloud is asked once up front for all packages, and its answers add places beside each
 * root's Android/data/<pkg>/cache folder. For each package, the events are PACKAGE, CHECKED for
 * each existing place, FOUND for each non-empty one, then PACKAGE_DONE. FINISH always comes last,
 * from a finally block.
 */
package com.alterel.scanengin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alterel.cleancloud.CacheCloudQuery;
import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.core.cache.CacheManager;
import com.alterel.cleancloud.core.cache.FileFinder;
import com.alterel.cleancloud.core.cache.ItemGroups;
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
    /**
     * The default is FLAG_EXTERNAL alone: no cloud query and no preinstalled apps.
     */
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
        // A null list is scanned as empty, so START reports 0 packages.
        List<PackageInfo> pkgs = packages == null ? Collections.<PackageInfo>emptyList() : packages;
        if (listener != null) {
            listener.onScanEvent(EVENT_START, pkgs.size(), 0, null);
        }
        try {
            // Returns true without doing any work; START has already been sent and FINISH still
            // follows.
            if ((flags & FLAG_EXTERNAL) == 0 || packageManager == null) {
                return true;
            }
            List<String> roots = new StorageList().getMountedPaths();
            Map<String, ItemGroups> cloud = Collections.emptyMap();
            if ((flags & FLAG_CLOUD) != 0) {
                // One query covers every package in the list, including system apps that are
                // skipped below.
                cloud = queryCloud(pkgs, taskControl);
            }
            for (PackageInfo info : pkgs) {
                // Stop is checked once per package, so a package that has started is finished
                // first, apart from the pattern searches that check the stopper themselves.
                if (taskControl != null && taskControl.isStopped()) {
                    break;
                }
                ApplicationInfo app = info.applicationInfo;
                // A package with no ApplicationInfo counts as a user app.
                boolean system = app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (system && (flags & FLAG_SYSTEM_APPS) == 0) {
                    continue;
                }
                if (listener != null) {
                    listener.onScanEvent(EVENT_PACKAGE, 0, 0, info.packageName);
                }
                // dirs and descriptions are parallel lists: index d in each belongs to the same
                // place.
                List<File> dirs = new ArrayList<File>();
                List<String> descriptions = new ArrayList<String>();
                ItemGroups known = cloud.get(info.packageName);
                for (String root : roots) {
                    // With two roots and no cloud answer, a package gets exactly two places, the
                    // cache folder under each root.
                    dirs.add(new File(root, "Android/data/" + info.packageName + "/cache"));
                    descriptions.add("cache");
                    if (known != null) {
                        addPlaces(new File(root), known, dirs, descriptions, taskControl);
                    }
                }
                // The label is loaded once per package, after all its places are collected.
                String label = app == null ? info.packageName : app.loadLabel(packageManager).toString();
                for (int d = 0; d < dirs.size(); d++) {
                    File dir = dirs.get(d);
                    // A missing place sends no CHECKED event.
                    if (!dir.exists()) {
                        continue;
                    }
                    long[] sizes = new long[3];
                    SizeCalculator.calculate(dir, sizes, null);
                    if (listener != null) {
                        listener.onScanEvent(EVENT_CHECKED, 0, 0, dir.getAbsolutePath());
                    }
                    // An empty place is checked but not reported.
                    if (sizes[0] <= 0) {
                        continue;
                    }
                    CacheItem item = new CacheItem();
                    item.setPackageName(info.packageName);
                    item.setLabel(label);
                    item.setPath(dir.getAbsolutePath());
                    // A cloud place may be a file, so isDirectory is stored rather than assumed.
                    item.setDir(dir.isDirectory());
                    item.setSize(sizes[0]);
                    item.setSystemApp(system);
                    item.setDescription(descriptions.get(d));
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
                // The first argument is 1 when the scan ended because it was stopped, and 0
                // otherwise.
                listener.onScanEvent(EVENT_FINISH, taskControl != null && taskControl.isStopped() ? 1 : 0, 0, null);
            }
        }
    }

    /**
     * The places the cloud gives under one storage root (rootDir 0): plain folders and files as
     * they are, patterns through FileFinder (one regular expression per folder level).
     */
    private static void addPlaces(File root, ItemGroups known, List<File> dirs, List<String> descriptions,
                                  final TaskControl taskControl) {
        // Lets FileFinder give up a pattern search once the task is stopped.
        CacheCloudQuery.ScanStopper stopper = new CacheCloudQuery.ScanStopper() {
            @Override
            public boolean isStopped() {
                return taskControl != null && taskControl.isStopped();
            }
        };
        FileFinder finder = new FileFinder();
        // File and folder entries each name one place, relative to the root. The raw lists'
        // elements are cast to PathInfo.
        List[] plain = {known.fileItems, known.dirItems};
        for (List places : plain) {
            if (places == null) {
                continue;
            }
            for (Object o : places) {
                CacheCloudQuery.PathInfo place = (CacheCloudQuery.PathInfo) o;
                // An entry is used only when it is relative to the storage root and has a path;
                // others are skipped.
                if (place.rootDir == 0 && place.path != null) {
                    dirs.add(new File(root, place.path));
                    descriptions.add(describe(place));
                }
            }
        }
        // APK and other entries hold patterns. Each match FileFinder returns becomes a place with
        // the entry's description, and a null result adds nothing.
        List[] patterns = {known.apkItems, known.otherItems};
        for (List places : patterns) {
            if (places == null) {
                continue;
            }
            for (Object o : places) {
                CacheCloudQuery.PathInfo place = (CacheCloudQuery.PathInfo) o;
                if (place.rootDir != 0) {
                    continue;
                }
                List found = finder.findFiles(root, place.path, stopper);
                if (found == null) {
                    continue;
                }
                for (Object f : found) {
                    dirs.add((File) f);
                    descriptions.add(describe(place));
                }
            }
        }
    }

    /**
     * A missing or empty info text falls back to "cache", the description the standard folder
     * gets.
     */
    private static String describe(CacheCloudQuery.PathInfo place) {
        return place.info == null || place.info.isEmpty() ? "cache" : place.info;
    }

    /** the cloud's cache places of the packages, when the engine may use the network */
    private Map<String, ItemGroups> queryCloud(List<PackageInfo> pkgs, final TaskControl taskControl) {
        // With no app context, or with the network switched off, the empty map means no cloud
        // places, and the scan uses the standard folders only.
        Context context = MoSecurityApplication.getAppContext();
        if (context == null || !NetworkSettings.isEnabled(context)) {
            return Collections.emptyMap();
        }
        List<String> names = new ArrayList<String>();
        for (PackageInfo info : pkgs) {
            names.add(info.packageName);
        }
        // The query gets the same stop check as addPlaces.
        return new CacheManager(context, new CleanCloudConfig(context)).query(names,
                new CacheCloudQuery.ScanStopper() {
                    @Override
                    public boolean isStopped() {
                        return taskControl != null && taskControl.isStopped();
                    }
                });
    }

    @Override
    public String getTaskName() {
        return "CacheScanTask";
    }
}
