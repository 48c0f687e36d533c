package com.alterel.scanengin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alterel.cleancloud.CloudQuery;
import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.storage.StorageList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds what uninstalled apps left on the shared storage: their Android/data and Android/obb
 * folders, and the top-level folders the clean cloud says belong to apps that are no longer
 * installed.
 */
public class ResidualScanTask extends ScanTask.BaseTask {
    public static final int EVENT_START = 1;
    public static final int EVENT_SCAN_PATH = 2;
    public static final int EVENT_FOUND = 3;
    public static final int EVENT_FINISH = 4;

    /** ask the clean cloud who owns the top-level folders */
    public static final int FLAG_CLOUD = 0x100;
    /** include the Android/obb folders */
    public static final int FLAG_OBB = 0x200;
    /** look at the Android/data folders */
    public static final int FLAG_APP_DATA = 0x400;

    private int flags = FLAG_APP_DATA;

    /**
     * One leftover: where it is, what it is shown as, and why it was found ("appdata" or
     * "cloud").
     */
    public static class ResidualItem {
        public final String path;
        public final String name;
        public final boolean isFile;
        public final String type;

        ResidualItem(String path, String name, boolean isFile, String type) {
            this.path = path;
            this.name = name;
            this.isFile = isFile;
            this.type = type;
        }
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public boolean scan(TaskControl taskControl) {
        ScanListener listener = this.listener;
        List<String> roots = new StorageList().getMountedPaths();
        if (listener != null) {
            listener.onScanEvent(EVENT_START, roots.size(), 0, null);
        }
        try {
            MoSecurityApplication app = MoSecurityApplication.getInstance();
            Context context = app == null ? null : app.getApplicationContext();
            if (context == null) {
                return false;
            }
            Set<String> installed = installedPackages(context.getPackageManager());
            List<String> areas = new ArrayList<String>();
            if ((flags & FLAG_APP_DATA) != 0) {
                areas.add("Android/data");
            }
            if ((flags & FLAG_OBB) != 0) {
                areas.add("Android/obb");
            }
            for (String root : roots) {
                for (String area : areas) {
                    File[] children = new File(root, area).listFiles();
                    if (children == null) {
                        continue;
                    }
                    for (File child : children) {
                        if (stopped(taskControl)) {
                            return true;
                        }
                        if (listener != null) {
                            listener.onScanEvent(EVENT_SCAN_PATH, 0, 0, child.getAbsolutePath());
                        }
                        String pkg = child.getName();
                        if (looksLikePackage(pkg) && !installed.contains(pkg) && listener != null) {
                            listener.onScanEvent(EVENT_FOUND, 0, 0,
                                    new ResidualItem(child.getAbsolutePath(), pkg, child.isFile(), "appdata"));
                        }
                    }
                }
            }
            if ((flags & FLAG_CLOUD) != 0 && !stopped(taskControl)) {
                scanCloudOwners(context, roots, installed, taskControl, listener);
            }
            return true;
        } finally {
            if (listener != null) {
                listener.onScanEvent(EVENT_FINISH, stopped(taskControl) ? 1 : 0, 0, null);
            }
        }
    }

    private void scanCloudOwners(Context context, List<String> roots, Set<String> installed,
                                 TaskControl taskControl, ScanListener listener) {
        List<String> names = new ArrayList<String>();
        for (String root : roots) {
            String[] children = new File(root).list();
            if (children == null) {
                continue;
            }
            for (String child : children) {
                if (!child.equals("Android") && !names.contains(child)) {
                    names.add(child);
                }
            }
        }
        CloudQuery query = new CloudQuery(context);
        Map<String, CloudQuery.DirOwner> owners;
        try {
            owners = query.queryResidual(names);
        } finally {
            query.release();
        }
        for (Map.Entry<String, CloudQuery.DirOwner> entry : owners.entrySet()) {
            CloudQuery.DirOwner owner = entry.getValue();
            boolean anyInstalled = false;
            for (String pkg : owner.packages) {
                if (installed.contains(pkg)) {
                    anyInstalled = true;
                    break;
                }
            }
            if (anyInstalled || owner.packages.isEmpty()) {
                continue;
            }
            for (String root : roots) {
                if (stopped(taskControl)) {
                    return;
                }
                File dir = new File(root, entry.getKey());
                if (!dir.exists()) {
                    continue;
                }
                if (listener != null) {
                    listener.onScanEvent(EVENT_SCAN_PATH, 0, 0, dir.getAbsolutePath());
                    listener.onScanEvent(EVENT_FOUND, 0, 0,
                            new ResidualItem(dir.getAbsolutePath(), owner.name, dir.isFile(), "cloud"));
                }
            }
        }
    }

    private static Set<String> installedPackages(PackageManager pm) {
        Set<String> names = new HashSet<String>();
        List<PackageInfo> list;
        try {
            list = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            list = new ArrayList<PackageInfo>();
        }
        for (PackageInfo info : list) {
            names.add(info.packageName);
        }
        return names;
    }

    /** Android/data entries are named after packages: dotted words */
    private static boolean looksLikePackage(String name) {
        return name.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+");
    }

    private static boolean stopped(TaskControl control) {
        return control != null && control.isStopped();
    }

    @Override
    public String getTaskName() {
        return "ResidualScanTask";
    }
}
