/*
 * Finds apps whose broadcast receivers answer a set of intent actions, building one AppScanState
 * per package with one entry per receiver component. startScan picks the target action list or
 * DEFAULT_ACTIONS and calls scanReceivers, which queries PackageManager for each action and
 * filters packages by the whitelist, the home launcher and widget filters. Partial results are
 * reported after an action that produced a countable match or ran past the time limit. With a
 * non-null callback, every run ends with exactly one call that has finish set to true, including
 * error exits. setInterrupted stops both loops at their next check.
 */
package com.cmcm.boostsdk.scan.model.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.cmcm.boostsdk.scan.model.task.ScanConstants.ScanCallback;
import com.cmcm.boostsdk.scan.model.task.ScanConstants.ScanStatus;
import com.cmcm.boostsdk.scan.model.task.info.ActionConstants;
import com.cmcm.boostsdk.app.util.AppInfoUtils;
import com.cmcm.boostsdk.app.util.AppScanState;
import com.cmcm.boostsdk.app.util.SignatureUtils;
import com.cmcm.boostsdk.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import static com.cmcm.boostsdk.scan.model.task.ScanConstants.PACKAGE_ACTIONS;
import static com.cmcm.boostsdk.scan.model.task.ScanConstants.WIDGET_ACTIONS;

final class AppScanInfo {

    /**
     * Set to 30 by the constructor and compared in scanReceivers against per-action thread CPU
     * time in milliseconds; a value of -1 would switch the time check off.
     */
    private long timeoutMillis = 0; //可以扫描的最大时长
    private List<String> whiteList = new ArrayList<>();
    private List<String> targetPackages = new ArrayList<>();

    /**
     * volatile so that a setInterrupted(true) made from the callback or another thread is seen by
     * the scan loops between receivers.
     */
    private volatile boolean interrupted = false;
    private ScanStatus scanStatus = ScanStatus.STATUS_UNKNOWN;
    private boolean includeSystemApps = false;
    private boolean paused = false;

    /**
     * The flag becomes includeSystemApps, which scanReceivers copies into paused on each new
     * AppScanState, switching ScanResultHelper to its paused rules.
     */
    public AppScanInfo(boolean isCloudSupported) {
        timeoutMillis = 30;
        includeSystemApps = isCloudSupported;
    }

    /**
     * Copies into its own list so later changes to the caller's list do not affect a scan; a null
     * or empty argument leaves the list empty, which matchesFilter treats as accept-all.
     */
    public void setWhiteList(List<String> whiteList) {
        this.whiteList.clear();
        if (whiteList != null && whiteList.size() > 0) {
            this.whiteList.addAll(whiteList);
        }
    }

    /**
     * Despite the name, these strings are used as intent actions: startScan turns a non-empty list
     * into the action array it queries.
     */
    public void setTargetList(List<String> componentList) {
        this.targetPackages.clear();
        if (componentList != null && componentList.size() > 0) {
            this.targetPackages.addAll(componentList);
        }
    }

    public void setPaused(boolean pause) {
        this.paused = pause;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    /**
     * Exact string match against WIDGET_ACTIONS; an empty or null action never matches.
     */
    private boolean isWidgetAction(String action) {
        boolean ret = false;
        if (!TextUtils.isEmpty(action)) {
            for (String widgetAction : WIDGET_ACTIONS) {
                if (!TextUtils.isEmpty(widgetAction)
                        && widgetAction.equals(action)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Relies on ResolveInfo.filter being filled, which the GET_RESOLVED_FILTER query flag
     * provides; a null filter counts as having no widget action.
     */
    private boolean hasWidgetFilter(IntentFilter filter) {
        boolean hasWidget = false;
        if (filter != null) {
            Iterator<String> iterator = filter.actionsIterator();
            while (iterator.hasNext()) {
                String action = iterator.next();
                if (isWidgetAction(action)) {
                    hasWidget = true;
                    break;
                }
            }
        }

        return hasWidget;
    }

    /**
     * Receivers whose filters declare a data scheme only match intents that carry data, so package
     * broadcasts get a package-scheme URI before querying.
     */
    private void addPackageData(Intent intent, String action) {
        for (String pkgAction : PACKAGE_ACTIONS) {
            if (pkgAction.equals(action)) {
                intent.setData(Uri.parse("package://"));
                break;
            }
        }
    }

    /**
     * Accepts everything when components is null or empty. Otherwise packageName must be non-empty
     * and listed, so a non-empty whiteList limits the scan to those packages.
     */
    private boolean matchesFilter(List<String> components, String packageName) {
        return (components == null || components.size() <= 0 ||
                (!TextUtils.isEmpty(packageName) && components.contains(packageName)));
    }

    /**
     * Clearing interrupted first stops an interrupt left over from a previous run from ending this
     * one at once. Returns false only when callback is null or scanReceivers exits early.
     */
    public boolean startScan(boolean useCache, final IWhiteListsWrapper wlWrapper, final ScanCallback callback) {
        if (callback == null) {
            return false;
        }
        setInterrupted(false);

        String[] actions = null;
        // Example: a target list of ["android.intent.action.BOOT_COMPLETED"] queries that single
        // action; an empty list falls back to DEFAULT_ACTIONS.
        if (targetPackages != null && targetPackages.size() > 0) {
            actions = targetPackages.toArray(new String[targetPackages.size()]);
        } else {
            actions = ActionConstants.DEFAULT_ACTIONS;
        }

        return scanReceivers(whiteList, actions, callback, timeoutMillis, wlWrapper, useCache);
    }

    private boolean scanReceivers(final List<String> whiteList, final String[] actions, final ScanCallback callback, long maxTime, IWhiteListsWrapper wlWrapper, boolean useCache) {
        // Status starts as ERROR so that both early exits report an error; it moves to SCANNING
        // only once a PackageManager has been obtained.
        scanStatus = ScanStatus.STATUS_ERROR;
        if (callback == null || actions == null || actions.length <= 0) {
            if (callback != null) {
                callback.onScanFinished(null, true, scanStatus);
            }
            return false;
        }
        // AppUtils must already hold a context (BoostScanner's constructor sets it); a null
        // context throws in the try below and is reported as an error.
        final Context context = AppUtils.getContext();
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
        } catch (Exception e) {
            callback.onScanFinished(null, true, scanStatus);
            return false;
        }

        // Keyed by package name across all actions, so a package answering several actions gets
        // one state whose component entries collect every matching action.
        final HashMap<String, AppScanState> records = new HashMap<>();
        scanStatus = ScanStatus.STATUS_SCANNING;
        for (String action : actions) {
            // Interruption is checked before each action and each receiver, and the INTERRUPT
            // status it sets survives to the final callback.
            if (interrupted) {
                scanStatus = ScanStatus.STATUS_INTERRUPT;
                break;
            }

            Intent intent = new Intent(action);
            addPackageData(intent, action);

            List<ResolveInfo> receivers = null;
            try {
                // GET_DISABLED_COMPONENTS includes disabled receivers so their enabled setting can
                // still be recorded; a failed query is treated like an empty result and the action
                // is skipped.
                receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_RESOLVED_FILTER);
            } catch (Exception e) {
                e.printStackTrace();
                receivers = null;
            }
            if (receivers == null || receivers.isEmpty()) {
                continue;
            }

            // currentThreadTimeMillis counts this thread's CPU time, not wall time, so time spent
            // blocked in PackageManager calls does not count toward maxTime.
            long startMills = SystemClock.currentThreadTimeMillis();
            int matchedCount = 0;

            int ignoreLevel;
            AppScanState state;
            AppScanState.ScanEntry info;
            for (ResolveInfo appInfo : receivers) {
                if (interrupted) {
                    scanStatus = ScanStatus.STATUS_INTERRUPT;
                    break;
                }

                final String packageName = appInfo.activityInfo.packageName;
                final String componentName = appInfo.activityInfo.name;
                // wlWrapper must be non-null once any receiver is found. The level is read even
                // for receivers filtered out below, and only its bit 4 is used.
                ignoreLevel = wlWrapper.getTaskWhiteListIgnoreLevel(packageName);
                // A receiver is kept only when its package passes the whitelist, is not the
                // current home app and its filter carries no widget action.
                if (matchesFilter(whiteList, packageName)
                        && !packageName.equals(AppInfoUtils.getHomePackageName(context))
                        && (appInfo == null || !hasWidgetFilter(appInfo.filter))) {
                    if (!records.containsKey(packageName)) {
                        state = new AppScanState();
                        state.packageName = packageName;
                        // When includeSystemApps is set, paused is true and lastState records the
                        // app type, which isRecommended compares with TYPE_SYSTEM.
                        state.paused = includeSystemApps;
                        if (state.paused) {
                            state.lastState = AppInfoUtils.getAppType(context, packageName);
                        }

                        if (null != state.snapshot) {
                            // Bit 4 of the ignore level sets ignoreWhiteList; cleanable and
                            // recommended start false on every new state.
                            state.snapshot.ignoreWhiteList = (4 == (ignoreLevel & 4));
                            state.snapshot.cleanable = false;
                            state.snapshot.recommended = false;
                        }

                        // Signature lookup is tried first; if it fails, a plain lookup still
                        // supplies version data, and if both fail count and label keep their
                        // defaults.
                        PackageInfo pkgInfo = null;
                        try {
                            pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                        } catch (Exception e) {
                            e.printStackTrace();
                            pkgInfo = null;
                        }
                        if (pkgInfo == null) {
                            try {
                                pkgInfo = pm.getPackageInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != pkgInfo) {
                            state.count = pkgInfo.versionCode;
                            state.label = pkgInfo.versionName;
                            // Packages flagged FLAG_SYSTEM get scanned set to true, which makes
                            // both isCleanable and isRecommended return false for them; enabled
                            // records whether the package is signed with the system signature.
                            if (pkgInfo.applicationInfo != null &&
                                    (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                state.scanned = true;
                                state.enabled = SignatureUtils.isSystemSigned(context, pkgInfo);
                            }
                        }

                        records.put(packageName, state);
                    } else {
                        state = records.get(packageName);
                    }

                    // One entry per receiver class; its enabled setting is read only when the
                    // entry is first created, and if that lookup throws, level keeps its default.
                    info = state.entries.get(componentName);
                    if (null == info) {
                        info = new AppScanState.ScanEntry();
                        info.pkg = componentName;
                        try {
                            info.level = pm.getComponentEnabledSetting(new ComponentName(packageName, componentName));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        state.entries.put(componentName, info);
                    }
                    // An entry is flagged once snapshot.matchedActions already lists this action,
                    // and flagged entries stop counting as matches.
                    if ((!info.flagged)
                            && (null != state.snapshot)
                            && (null != state.snapshot.matchedActions)
                            && state.snapshot.matchedActions.contains(action)) {
                        info.flagged = true;
                    }

                    // Example: an unflagged receiver in the DEFAULT or ENABLED state adds one to
                    // matchedCount and marks the package dirty; a receiver explicitly disabled
                    // does neither.
                    if (ScanResultHelper.isNormalState(info.level)
                            && !info.flagged) {
                        ++matchedCount;
                        state.dirty = true;
                    }

                    // Every kept receiver records the action in its tags, including disabled or
                    // flagged ones.
                    info.tags.add(action);
                }
            }

            // Example: with maxTime 30, an action with no matches that used 35 ms of thread time
            // still triggers a partial report. Each report passes the full cumulative collection
            // of records, not just this action's.
            long interval = (SystemClock.currentThreadTimeMillis() - startMills);
            if (matchedCount > 0 || ((-1 != maxTime) && interval >= maxTime)) {
                callback.onScanFinished(records.values(), false, scanStatus);
                startMills = SystemClock.currentThreadTimeMillis();
            }
        }

        // Success is reported whenever the run was not interrupted, even if every action was
        // skipped because its query failed or returned nothing.
        if (ScanStatus.STATUS_INTERRUPT != scanStatus) {
            scanStatus = ScanStatus.STATUS_SUCCEED;
        }

        // values() is a live view that is cleared right after this call, so callbacks must copy it
        // before returning, as ScanStarter does.
        callback.onScanFinished(records.values(), true, scanStatus);

        records.clear();
        return true;
    }
}
