/*
 * Picks an installed app to open a URL with ACTION_VIEW. A shared, lazily created instance builds
 * its white list and black list once, in the constructor; each list holds built-in package names
 * plus comma-separated entries from cloud config. openBrowser queries the activities that handle
 * the URL as browsable and drops black-listed packages. It then launches the first white-listed
 * match, or else the first usable match, and reports which app was used. The query results sit in
 * an instance field that every openBrowser call clears and refills.
 */
package com.special.commerce.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.commerce.stats.AdBrowserReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowserFinder {
    private static BrowserFinder instance;
    /**
     * Package names whose activities are removed from the query results before a browser is
     * chosen.
     */
    private ArrayList<String> blackList = new ArrayList<String>();
    /**
     * Package names preferred over the first usable match when choosing a browser.
     */
    private ArrayList<String> whiteList = new ArrayList<String>();
    /**
     * Rebuilt by queryBrowsers and then filtered in place by removeBlacklisted on every
     * openBrowser call.
     */
    private ArrayList<ResolveInfo> resolveInfos = new ArrayList<>();
    /**
     * Guards additions to both lists.
     */
    private Object lock = new Object();

    /**
     * Built-in entries go in first. Cloud entries are appended after them, skipping empty items
     * and names already present. For example, a config value of "a,,com.vivo.browser" adds only
     * "a".
     */
    private void loadWhiteList() {
        synchronized (lock) {
            whiteList.add("com.android.browser");
            whiteList.add("com.sec.android.app.sbrowser");
            whiteList.add("com.vivo.browser");
            whiteList.add("com.lenovo.browser");
        }

        String whiteListStr = CloudConfig.
                getStringValue(1, "cm_open_browser", "white_list", "");

        if (TextUtils.isEmpty(whiteListStr)) {
            return;
        }

        String list[] = whiteListStr.split(",");
        if (list == null) {
            return;
        }

        for (String cls : list) {
            if (!TextUtils.isEmpty(cls)) {
                synchronized (lock) {
                    if (!whiteList.contains(cls)) {
                        whiteList.add(cls);
                    }
                }
            }
        }

    }

    /**
     * Same merge as loadWhiteList, but reading the black_list key.
     */
    private void loadBlackList() {

        synchronized (lock) {
            blackList.add("com.taobao.taobao");
            blackList.add("com.xunlei");
            blackList.add("com.snda.wifilocating");
            blackList.add("com.sohu.newsclient");
            blackList.add("com.alterel.security");
            blackList.add("com.alterel.security_cn");
            blackList.add("com.baidu.appsearch");
            blackList.add("com.baidu.searchbox");
            blackList.add("cn.etouch.ecalendar");
            blackList.add("com.baidu.video");

        }

        String blackListStr = CloudConfig.
                getStringValue(1, "cm_open_browser", "black_list", "");

        if (TextUtils.isEmpty(blackListStr)) {
            return;
        }

        String list[] = blackListStr.split(",");
        if (list == null) {
            return;
        }

        for (String cls : list) {
            if (!TextUtils.isEmpty(cls)) {
                synchronized (lock) {
                    if (!blackList.contains(cls)) {
                        blackList.add(cls);
                    }
                }
            }
        }

    }

    /**
     * The first check skips the lock once the instance exists. The second check inside the lock
     * ensures that two racing callers build only one instance.
     */
    public static BrowserFinder getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (BrowserFinder.class) {
            if (instance != null) {
                return instance;
            }
            instance = new BrowserFinder();
            return instance;
        }

    }

    /**
     * Returns 0 for a null context, an empty URL or no usable match. Returns 5 when a white-listed
     * app was launched and 6 when it fell back to the first usable match. Trace: for results [X,
     * com.android.browser] where X is not white-listed, X becomes the default, the loop breaks on
     * the second entry and 5 is returned; for results [X] alone, X is launched and 6 is returned.
     */
    public int openBrowser(Context act, String url) {
        if (act == null || TextUtils.isEmpty(url)) {
            return 0;
        }


        String packageName = "";
        String className = "";
        String defaultPackageName = "";
        String defaultClassName = "";

        // Black-listed entries must be removed before the loop so the fallback default can never
        // be a black-listed app.
        queryBrowsers(act, url);
        removeBlacklisted(resolveInfos);

        boolean inWhiteList = false;
        for (ResolveInfo info : resolveInfos) {
            if (info == null) {
                continue;
            }

            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo == null) {
                continue;
            }

            packageName = activityInfo.packageName;
            className = activityInfo.name;
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                continue;
            }

            // Only the first entry that has both names becomes the fallback.
            if (TextUtils.isEmpty(defaultPackageName) || TextUtils.isEmpty(defaultClassName)) {
                defaultPackageName = packageName;
                defaultClassName = className;
            }

            // The break keeps packageName and className pointing at the white-listed match;
            // without it they would hold the last entry scanned.
            if (whiteList.contains(packageName)) {
                inWhiteList = true;
                break;
            }
        }

        // no white-listed browser found
        if (!inWhiteList) {
            // Clearing both names makes the white-list branch below fail, so the fallback is used.
            packageName = "";
            className = "";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // A context that is not an Activity needs NEW_TASK to start an activity.
        if (!(act instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            intent.setClassName(packageName, className);
            act.startActivity(intent);

            //open in white list
            AdBrowserReport.reportBrowser(defaultPackageName, packageName, "");
            return 5;
        }

        // On this path packageName is empty, so the report carries the default package and an
        // empty second value.
        if (!TextUtils.isEmpty(defaultPackageName) && !TextUtils.isEmpty(defaultClassName)) {
            intent.setClassName(defaultPackageName, defaultClassName);
            act.startActivity(intent);

            //open in default
            AdBrowserReport.reportBrowser(defaultPackageName, packageName, "");
            return 6;
        }

        return 0;

    }

    public BrowserFinder() {
        loadWhiteList();
        loadBlackList();
    }


    /**
     * Earlier results are cleared first. The BROWSABLE category limits the query to activities
     * that accept links. On API 23 and above MATCH_ALL also returns non-default activities; older
     * versions return default ones only. Any exception is only printed, leaving the list empty or
     * partly filled.
     */
    private void queryBrowsers(Context act, String url) {
        resolveInfos.clear();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(url));

        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        try {
            int flags;
            if (sdkVersion >= Build.VERSION_CODES.M) {
                flags = PackageManager.MATCH_ALL;
            } else {
                flags = PackageManager.MATCH_DEFAULT_ONLY;
            }

            List<ResolveInfo> list = act.getPackageManager().queryIntentActivities(intent, flags);
            if (list != null) {
                for (ResolveInfo info : list) {
                    if (info == null) {
                        continue;
                    }
                    resolveInfos.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The iterator's remove lets entries be dropped during the walk. Entries with a null info, a
     * null activityInfo or an empty package name stay in the list; openBrowser skips them later.
     */
    private void removeBlacklisted(List<ResolveInfo> list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ResolveInfo info = (ResolveInfo) it.next();
            if (info == null) {
                continue;
            }

            ActivityInfo ai = info.activityInfo;
            if (ai == null) {
                continue;
            }

            String packageName = ai.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }

            if (blackList.contains(packageName)) {
                it.remove();
            }
        }
    }

}
