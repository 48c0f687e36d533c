/*
 * Works out which package is the device's desktop and caches it in a lazily created singleton for
 * up to a day. getHomePackage refreshes the cache when asked to or when it has aged. A refresh
 * first asks the package manager for the default HOME activity. Failing that, it scans running
 * processes for HOME-capable packages and picks one by OOM adjustment. getInstance fills in the
 * application context if it is unset; an instance made with the public constructor keeps a null
 * context.
 */
package com.special.wifi.common.process;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.base.application.BaseApplication;
import com.special.wifi.common.process2.ProcessInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeLauncherDetector {
    /**
     * A day in milliseconds: 24*60*60*1000.
     */
    private static final long ONE_DAY = 86400000L;
    /**
     * Ceiling for the fallback scan: only a process whose OOM adjustment is below 15 can be chosen
     * by level.
     */
    private static final int PROCESS_MAX_PRIORITY = 15;
    private static final int OOM_ADJ_HOME = 6;
    private static final int OOM_ADJ_PREVIOUS = 7;

    private static HomeLauncherDetector instance;

    private String homePackage;
    private Context context;
    /**
     * Starts at zero, so the first getHomePackage call always refreshes.
     */
    private long lastUpdateTime;

    public HomeLauncherDetector() {
        lastUpdateTime = 0;
        context = null;
        homePackage = null;
    }

    public static HomeLauncherDetector getInstance() {
        if (instance == null) {
            instance = new HomeLauncherDetector();
        }

        if (instance.context == null) {
            instance.context = BaseApplication.getInstance();
        }
        return instance;
    }

    /**
     * Gets the package name of the desktop, refreshing it when asked or when it is older than a day
     */
    public String getHomePackage(boolean refresh) {
        refreshIfExpired(refresh);
        return homePackage;
    }

    private void refreshIfExpired(boolean refresh) {
        // Example: with lastUpdateTime 0, any current clock reading is more than a day later, so a
        // refresh runs. Exceptions from it are printed, not thrown.
        if (refresh || ONE_DAY < System.currentTimeMillis() - lastUpdateTime) {
            try {
                refresh();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Returns the package name of the default desktop, or null if there is none
     */
    public String queryHomePackage(Context ctx) {
        if (ctx == null) {
            return null;
        }
        try {
            // ctx is used only for the null check; the package manager comes from the application
            // context.
            PackageManager pm = BaseApplication.getAppContext().getPackageManager();
            if (pm == null) {
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
                // When no default desktop is chosen, resolution answers with the system chooser in
                // package "android", which is treated as no result.
                if (resolveInfo.activityInfo.packageName.equals("android")) {
                    return null;
                }
                return resolveInfo.activityInfo.packageName;
            }
        } catch (Exception ignored_e) {
        }

        return null;
    }

    private void refresh() {
        // Stamped before querying, so even an empty result is not retried until a day passes or a
        // refresh is forced.
        lastUpdateTime = System.currentTimeMillis();
        String newHomePackage = queryHomePackage(context);
        if (!TextUtils.isEmpty(newHomePackage)) {
            this.homePackage = newHomePackage;
            return;
        }
        // Set to empty first, so a fallback that finds nothing leaves "" rather than the old
        // value.
        this.homePackage = "";
        int maxVal = PROCESS_MAX_PRIORITY;
        Set<String> homeApps = getHomeApps(context);
        List<RunningAppProcessInfo> procList = RunningProcessHelper.getRunningProcesses(context);
        if (procList == null || procList.size() <= 0) {
            return;
        }
        int maxPriorityAppIndex = -1;
        // Only a process whose first package is a HOME app counts. Example: home apps at levels 9
        // then 4 give 4, and one at level 6 or 7 ends the scan at once.
        for (int i = maxPriorityAppIndex + 1; i < procList.size(); ++i) {
            RunningAppProcessInfo pi = procList.get(i);
            if (pi.pkgList == null || pi.pkgList.length <= 0 || !homeApps.contains(pi.pkgList[0])) {
                continue;
            }
            int oomLevel = ProcessInfo.readOomAdj(pi.pid);
            // A home app at either of these levels is taken right away
            if (oomLevel == OOM_ADJ_HOME || oomLevel == OOM_ADJ_PREVIOUS) {
                maxPriorityAppIndex = i;
                break;
            }
            if (oomLevel < maxVal) {
                maxVal = oomLevel;
                maxPriorityAppIndex = i;
            }
        }

        if (maxPriorityAppIndex >= 0) {
            this.homePackage = procList.get(maxPriorityAppIndex).pkgList[0];
        }

    }

    /**
     * Get the package name of all Home apps
     */
    public static Set<String> getHomeApps(Context context) {
        // A set, so a package with several HOME activities appears once; empty on a null context,
        // a missing package manager or an exception.
        Set<String> hosts = new HashSet<String>();
        if (context == null) {
            return hosts;
        }

        try {
            PackageManager pm = BaseApplication.getAppContext().getPackageManager();
            if (pm == null) {
                return hosts;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> ri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri == null || ri.isEmpty()) {
                return hosts;
            }
            for (ResolveInfo item : ri) {
                if( item.activityInfo == null || item.activityInfo.packageName == null ){
                    continue;
                }
                hosts.add(item.activityInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hosts;
    }

}
