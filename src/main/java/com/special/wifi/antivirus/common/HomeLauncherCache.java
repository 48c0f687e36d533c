/*
 * Finds and caches the package name of the device's home screen app. getHomePackage refreshes at
 * most once a day unless forced. A refresh first asks PackageManager which activity resolves
 * MAIN/HOME. When that gives nothing usable, it looks at running processes whose first package is
 * any HOME handler and picks one by the score ProcessInfo.readOomAdj returns for its pid. The
 * value and its timestamp live in a lazily created singleton, so every caller shares one cached
 * result.
 */
package com.special.wifi.antivirus.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.wifi.common.process.RunningProcessHelper;
import com.special.wifi.common.process2.ProcessInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HomeLauncherCache {


    private static final String[] launcherPermissions = {"com.android.launcher.permission.READ_SETTINGS", "com.android.launcher3.permission.READ_SETTINGS"};
    private static HomeLauncherCache instance = null;
    private Context context;
    /**
     * Null before the first refresh; "" when a refresh found no launcher.
     */
    private String cachedPackage = null;
    private long lastUpdateTime = 0L;

    private HomeLauncherCache(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static HomeLauncherCache getInstance(Context context) {
        if (instance == null) {
            instance = new HomeLauncherCache(context);
        }

        return instance;
    }

    public String getHomePackage(boolean forceRefresh) {
        refreshIfStale(forceRefresh);
        return cachedPackage;
    }

    private void refreshIfStale(boolean force) {
        long now = System.currentTimeMillis();
        // 86400000 ms is 24 hours. lastUpdateTime starts at 0, so the first call always refreshes.
        // refresh stamps the time before it searches, so an empty result is also kept for a day
        // unless forced.
        if (force || 86400000L < now - lastUpdateTime) {
            refresh();
        }

    }

    private void refresh() {
        lastUpdateTime = System.currentTimeMillis();
        String homePackage = queryDefaultHomePackage(context);
        // A non-empty default home package ends the search.
        if (!TextUtils.isEmpty(homePackage)) {
            cachedPackage = homePackage;
            return;
        }

        // Reset first so an old value is not kept when no running process qualifies.
        cachedPackage = "";
        Set<String> launcherCandidates = queryAllHomePackages(context);
        List<RunningAppProcessInfo> runningProcesses = RunningProcessHelper.getRunningProcesses(context);
        if (runningProcesses != null && runningProcesses.size() > 0) {
            int bestIndex = -1;
            // Starting at 15 means only scores below 15 can be chosen by the minimum search.
            int bestScore = 15;

            for (int i = 0; i < runningProcesses.size(); i++) {
                RunningAppProcessInfo process = runningProcesses.get(i);
                // Only the first package of each process is compared with the HOME handlers.
                if (process.pkgList != null && process.pkgList.length > 0 && launcherCandidates.contains(process.pkgList[0])) {
                    int score = ProcessInfo.readOomAdj(process.pid);
                    // A score of 6 or 7 wins at once and stops the loop. Otherwise the lowest
                    // score is kept, with the first one winning ties because of the strict <. For
                    // example, scores 9, 4, 12 choose index 1.
                    if (score == 6 || score == 7) {
                        bestIndex = i;
                        break;
                    }

                    if (score < bestScore) {
                        bestScore = score;
                        bestIndex = i;
                    }
                }
            }

            if (bestIndex >= 0) {
                cachedPackage = runningProcesses.get(bestIndex).pkgList[0];
            }

        }
    }

    /**
     * Returns null when the context or PackageManager is missing, when nothing resolves, or when
     * the resolved activity belongs to the package "android".
     */
    public String queryDefaultHomePackage(Context context) {
        if (context == null) {
            return null;
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            } else {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                ResolveInfo resInfo = pm.resolveActivity(intent, 65536);
                if (resInfo != null && resInfo.activityInfo != null && resInfo.activityInfo.packageName != null) {
                    return resInfo.activityInfo.packageName.equals("android") ? null : resInfo.activityInfo.packageName;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Never returns null: missing inputs give an empty set. The set also merges packages that
     * declare several HOME activities.
     */
    public static Set<String> queryAllHomePackages(Context context) {
        HashSet packages = new HashSet();
        if (context == null) {
            return packages;
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return packages;
            } else {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                List apps = pm.queryIntentActivities(intent, 65536);
                if (apps != null && !apps.isEmpty()) {
                    Iterator iterator = apps.iterator();

                    while (iterator.hasNext()) {
                        ResolveInfo app = (ResolveInfo) iterator.next();
                        if (app.activityInfo != null && app.activityInfo.packageName != null) {
                            packages.add(app.activityInfo.packageName);
                        }
                    }
                }

                return packages;
            }
        }
    }
}
