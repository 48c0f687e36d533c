/*
 * Scans running processes and turns them into one ProcessRecord per package for the boost feature.
 * buildProcessInfos skips this app's uid, reads each process's OOM adj and runs every configured
 * rule to collect tags, priority and level. It then groups related processes and aligns their
 * scores. buildResultMap folds the processes into records and applies the tags. doScan adds
 * service data, drops eligible records after a recent clean, and fills memory use before it resets
 * the summary, caches it and sends it. Callbacks arrive in this order: onPrepare, onResult for
 * each record, onFinish, then onUpdate.
 */
package com.special.wifi.common.boost.scan;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.base.application.BaseApplication;
import com.special.utils.PackageUtils;
import com.special.wifi.common.device.MemoryStats;
import com.special.wifi.common.process.clean.ProcessRecord;
import com.special.wifi.common.boost.ScanFlags;
import com.special.wifi.common.scan.boost.cache.ResultCache;
import com.special.wifi.common.scan.boost.engine.ScanTask;
import com.special.wifi.common.process.rule.AbnormalMemCheck;
import com.special.wifi.common.process.rule.AccountCheck;
import com.special.wifi.common.process.rule.AdviceKeepCheck;
import com.special.wifi.common.scan.boost.scan.rule.DefaultRuleCheck;
import com.special.wifi.common.process.rule.LauncherInfo;
import com.special.wifi.common.process.rule.ProcessRule;
import com.special.wifi.common.process.rule.SpecialAppCheck;
import com.special.wifi.common.process.rule.UnusedServiceCheck;
import com.special.wifi.common.process.RunningProcessHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ProcessScanner extends ScanTask<ScanConfig> {
    /**
     * The rules run in this order on every process, with DefaultRuleCheck always first.
     */
    private ArrayList<ProcessRule> scanners = new ArrayList<>();
    /**
     * Zero means no limit. It is set only when scanMode is 0.
     */
    private int maxResults = 0;
    /**
     * Copied from checkSocial, it decides whether fillMemoryInfo measures anything.
     */
    private boolean useAlarm = false;
    /**
     * Non-null only when config.finished was true.
     */
    private ResultCache dataManager;
    private PackageManager packageManager;
    private Context scanContext;

    public ProcessScanner(Context context, ScanConfig config) {
        super(context, config);

        scanners.add(new DefaultRuleCheck(context));
        // A non-zero scanMode adds the advice, service, account and special-app rules. It also
        // adds the launcher rule when scanCache is set and the abnormal-memory rule when
        // scanAccounts is set. Mode 0 keeps only the default rule and uses maxCount as a cap
        // instead.
        if (config.scanMode != 0) {
            AdviceKeepCheck adviceKeepCheck = new AdviceKeepCheck(context);
            UnusedServiceCheck serviceCheck = new UnusedServiceCheck(context);
            AccountCheck accountCheck = new AccountCheck(context);
            SpecialAppCheck appCheck = new SpecialAppCheck(context);

            scanners.add(adviceKeepCheck);
            scanners.add(serviceCheck);
            scanners.add(accountCheck);
            scanners.add(appCheck);
            if (config.scanCache) {
                scanners.add(new LauncherInfo(context));
            }
            if (config.scanAccounts) {
                scanners.add(new AbnormalMemCheck(context));
            }
        } else {
            maxResults = config.maxCount;
        }

        // Caching results needs memory measurement, so finished without checkSocial is rejected
        // before any other setup.
        if (config.finished && !config.checkSocial) {
            throw new IllegalArgumentException("Using DataManager must scan memory size!!");
        }
        useAlarm = config.checkSocial;
        if (config.finished) {
            dataManager = ResultCache.getInstance();
        }
        packageManager = BaseApplication.getAppContext().getPackageManager();
        if (packageManager == null && scanContext != null) {
            packageManager = scanContext.getPackageManager();
        }

        this.scanContext = context;
    }

    @Override
    public int getKey() {
        return ScanFlags.FLAG_PROCESS;
    }

    @Override
    public void execute(Callback callback) {
        // Any exception is caught. When a callback is present, it gets onPrepare and
        // onUpdate(null) and a null result goes through finishScan, the same as the null-list path
        // in doScan.
        try {
            doScan(callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onPrepare();
                callback.onUpdate(null);
                finishScan(null);
            }
            e.printStackTrace();
        }
    }

    private void doScan(Callback callback) {
        List<RunningAppProcessInfo> processes = RunningProcessHelper.getRunningProcesses(scanContext);

        // A null process list ends the scan at once with a null result. Without a callback,
        // nothing is cached either.
        if (processes == null) {
            if (null != callback) {
                callback.onPrepare();
                callback.onUpdate(null);
                finishScan(null);
            }
            return;
        }

        if (null != callback) {
            callback.onPrepare();
        }

        ActivityManager activityManager = (ActivityManager) scanContext.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ProcessRecord> resultList = new ArrayList<>();
        // buildResultMap returns null when no process is left, which skips the service lookup and
        // leaves resultList empty.
        HashMap<String, ProcessRecord> processRecordMap = buildResultMap(buildProcessInfos(processes));
        if (processRecordMap != null && processRecordMap.size() > 0) {
            // Up to 256 running services are fetched once and shared by every record.
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(256);
            for (ProcessRecord record : processRecordMap.values()) {
                // Ignored records, meaning those with rule priority 2, get no service data and no
                // onResult call, but they still go into resultList.
                if (!record.ignored) {
                    fillServiceInfo(services, record);
                    if (callback != null) {
                        callback.onResult(record);
                    }
                }
            }
            resultList.addAll(processRecordMap.values());
        }
        // Within 80 seconds of a clean, records whose isEligible is true are dropped. Walking
        // backwards keeps the remaining indexes valid while items are removed.
        if (CleanTimes.cleanedRecently()) {
            for (int i = resultList.size() - 1; i >= 0; i--) {
                if (resultList.get(i).isEligible()) {
                    resultList.remove(i);
                }
            }
        }

        // The ResultSummary constructor records the available memory at this moment as startTime.
        ResultSummary summary = new ResultSummary();
        summary.setData(resultList);
        if (callback != null) {
            // onFinish gets the summary before fillMemoryInfo has run on any record.
            callback.onFinish(summary);
        }

        for (ProcessRecord record : resultList) {
            if (!record.ignored) {
                fillMemoryInfo(activityManager, record);
            }
        }

        // reset is called only after every non-ignored record has had its memory filled.
        summary.reset();

        // When caching is on, the result is stored and the scan time marked before onUpdate fires.
        finishScan(summary);

        if (null != callback) {
            callback.onUpdate(summary);
        }
    }

    /**
     * Turns raw process entries into ProcessInfo objects and skips any that share this app's uid.
     * When a limit is set, it stops once maxResults entries have been collected.
     */
    private ArrayList<ProcessInfo> buildProcessInfos(List<RunningAppProcessInfo> processes) {
        ArrayList<ProcessInfo> generalProcesses = new ArrayList<>();
        for (RunningAppProcessInfo runningAppProcessInfo : processes) {
            int myUid = scanContext.getApplicationInfo().uid;
            int uid = runningAppProcessInfo.uid;
            if (uid == myUid) {
                continue;
            }

            ProcessInfo procInfo = new ProcessInfo();
            procInfo.pid = runningAppProcessInfo.pid;
            procInfo.uid = runningAppProcessInfo.uid;
            procInfo.processName = runningAppProcessInfo.processName;
            // score comes from process2.ProcessInfo.readOomAdj for the pid, not from the process
            // entry.
            procInfo.score = com.special.wifi.common.process2.ProcessInfo.readOomAdj(procInfo.pid);
            if (null != runningAppProcessInfo.pkgList) { // 属于某个应用
                procInfo.packages.addAll(Arrays.asList(runningAppProcessInfo.pkgList));
            }

            // One RuleResult is passed through all the rules, so each rule sees the level and
            // matched values left by the one before. The values after the last rule become
            // priority and level, and every non-null tag is kept.
            ProcessRule.RuleResult ruleCheckRet = new ProcessRule.RuleResult();
            for (ProcessRule rule : scanners) {
                ProcessRule.RuleResult ruleResult = rule.check(runningAppProcessInfo, ruleCheckRet);
                if (ruleResult.tag != null) {
                    procInfo.tags.add(ruleResult.tag);
                }
                ruleCheckRet.level = ruleResult.level;
                ruleCheckRet.matched = ruleResult.matched;
            }

            procInfo.priority = ruleCheckRet.level;
            procInfo.level = ruleCheckRet.matched;

            generalProcesses.add(procInfo);

            // The limit counts kept entries only. With maxResults set to 3, the loop stops right
            // after the third process that does not belong to this app.
            if (maxResults != 0 && generalProcesses.size() >= maxResults) {
                break;
            }
        }

        // Grouping runs on the list that has already been capped.
        linkProcesses(generalProcesses);

        return generalProcesses;
    }

    /**
     * Each original entry starts a grouping pass over a shared working copy. Matched entries are
     * removed from that copy, so a process claimed by an earlier group is not added to later
     * groups. It still leads its own pass over whatever remains.
     */
    private void linkProcesses(ArrayList<ProcessInfo> processes_) {
        ArrayList<ProcessInfo> processes = new ArrayList<ProcessInfo>(processes_);
        for (ProcessInfo cp : processes_) {
            mergeSameProcesses(cp, processes);
        }
    }

    private void mergeSameProcesses(ProcessInfo cp, ArrayList<ProcessInfo> processes) {
        ArrayList<ProcessInfo> sameProcesses = new ArrayList<>();
        // Below API 17, a shared uid groups processes as well as a shared package. From 17 on,
        // only a shared package counts. A process with no packages is grouped with nothing but
        // itself.
        boolean shouldMatchUid = Build.VERSION.SDK_INT < 17;
        boolean shouldMatchPackage = cp.packages.size() > 0;

        sameProcesses.add(cp);
        for (int i = processes.size() - 1; i >= 0; i--) {
            ProcessInfo product = processes.get(i);
            // The entry with cp's own pid is only removed from the copy, because cp is already in
            // the group.
            if (cp.pid == product.pid) {
                processes.remove(i);
            } else {
                boolean sameUid = (shouldMatchUid && product.uid == cp.uid);
                boolean samePackage = false;
                if (!sameUid && shouldMatchPackage) {
                    // The labelled break leaves both loops at the first package name the two
                    // processes share.
                    Loop:
                    for (String a : cp.packages) {
                        for (String b : product.packages) {
                            if (a.equals(b)) {
                                samePackage = true;
                                break Loop;
                            }
                        }
                    }
                }
                if (sameUid || samePackage) {
                    sameProcesses.add(product);
                    processes.remove(i);
                }
            }
        }

        normalizeScores(sameProcesses);
    }

    /**
     * First finds the highest priority and the highest level in the group, both starting from 0.
     * Example: priorities 0 and 1 with levels 0 and 3 give maxima of 1 and 3.
     */
    private void normalizeScores(ArrayList<ProcessInfo> sameProcesses) {
        int maxPriority = 0;
        int maxPriority2 = 0;

        for (ProcessInfo product : sameProcesses) {
            if (product.priority > maxPriority) {
                maxPriority = product.priority;
            }
            if (product.level > maxPriority2) {
                maxPriority2 = product.level;
            }
        }
        // When persistent is set, every member takes both maxima, so in the example each one
        // becomes priority 1, level 3. Otherwise, if any member has a positive priority, members
        // with priority 0 get level 1 and the rest keep their values.
        if (state.persistent) {
            for (ProcessInfo product : sameProcesses) {
                product.priority = maxPriority;
                product.level = maxPriority2;
            }
        } else {
            if (maxPriority > 0) {
                for (ProcessInfo product : sameProcesses) {
                    if (product.priority == 0) {
                        product.level = 1;
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it builds one ProcessRecord per first
     * package name, so several processes of one app feed the same record.
     */
    private HashMap<String, ProcessRecord> buildResultMap(List<ProcessInfo> algProcesses) {
        if (null == algProcesses || 0 == algProcesses.size()) {
            return null;
        }

        HashMap<String, ProcessRecord> modelProcesses = new HashMap<>();
        for (ProcessInfo rp : algProcesses) {
            ProcessRecord item = getOrCreateItem(modelProcesses, rp);
            if (null == item) {
                continue;
            }
            // Priority 2 marks the whole package as ignored, and once set this is never cleared.
            // For any other priority, 0 enables checking and anything else disables it, and the
            // level becomes the order. The last process seen decides both.
            if (rp.priority == 2) {
                item.ignored = true;
            } else {
                item.setCheckEnabled(rp.priority == 0);
                item.setOrder(rp.level);
            }

            // Tags are matched by the rule name stored in packageName. Empty and unknown names are
            // skipped, and DefNotClean and AdviceKeep change nothing here.
            if (null != rp.tags && rp.tags.size() > 0) {
                for (AppTag tag : rp.tags) {
                    if (TextUtils.isEmpty(tag.packageName)) {
                        continue;
                    }
                    // The account tag takes effect only with kind 0, and that kind is passed on as
                    // the root level.
                    if (tag.packageName.equals("Accout")) {
                        if (tag.kind == 0) {
                            item.setEnabledAndRootLevel(true, tag.kind);
                        }
                        continue;
                    }
                    // The unused-service tag enables the record only when kind is 1.
                    if (tag.packageName.equals("UnuesdSvc")) {
                        if (tag.kind == 1) {
                            item.setEnabled(true);
                        }
                        continue;
                    }
                    if (tag.packageName.equals("AbnormalMem")) {
                        item.setForeground(true);
                        continue;
                    }
                    if (tag.packageName.equals("CloudCtrl")) {
                        item.setSystemApp(true);
                        continue;
                    }
                    if (tag.packageName.equals("DefNotClean")) {
                        continue;
                    }
                    if (tag.packageName.equals("AdviceKeep")) {
                        continue;
                    }
                    if (tag.packageName.equals("SocialProc")) {
                        item.setWeight(1);
                        continue;
                    }
                }
            }
        }

        return modelProcesses;
    }

    /**
     * Returns null for a process with no packages, and buildResultMap then skips it. The record is
     * keyed by the first package and created once, with its label, application flags and status.
     * Every process that maps to it then adds its pid and OOM score.
     */
    private ProcessRecord getOrCreateItem(HashMap<String, ProcessRecord> container, ProcessInfo proc) {
        if (null == container || null == proc || null == proc.packages || proc.packages.size() <= 0) {
            return null;
        }

        ProcessRecord item = null;
        String pkg = proc.packages.get(0);
        item = container.get(pkg);
        if (null == item) {
            item = new ProcessRecord();
            item.setPackageName(pkg);
            item.setPid(proc.uid);
            item.setAlias(getAppLabel(scanContext, pkg));
            ApplicationInfo appInfo = PackageUtils.getApplicationInfo(scanContext, pkg);
            if (null != appInfo) {
                item.setLevel(appInfo.flags);
                // Status is 4 for system apps and 2 for others. It is left untouched when no
                // ApplicationInfo is found.
                item.status = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 4 : 2;
            }

            container.put(pkg, item);
        }
        item.addPid(proc.pid);
        item.addCode(proc.score);

        return item;
    }

    /**
     * Falls back to the package name when the lookup throws or yields an empty label.
     */
    private static String getAppLabel(Context ctx, String pkg) {
        String label_string = null;
        PackageManager mPackMan;
        try {
            mPackMan = ctx.getPackageManager();
            if (mPackMan != null) {
                PackageInfo appInfo = null;
                appInfo = mPackMan.getPackageInfo(pkg, 0);
                if (appInfo != null) {
                    CharSequence label = appInfo.applicationInfo.loadLabel(mPackMan);
                    label_string = String.valueOf(label);
                }
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(label_string)) {
            label_string = pkg;
        }
        return label_string;
    }

    /**
     * 服务内容设置
     *
     * @param services 服务列表
     * @param item     进程
     */
    private void fillServiceInfo(List<ActivityManager.RunningServiceInfo> services, ProcessRecord item) {
        // retryCount ends as the number of running services that belong to the record's package.
        // time ends as the lastActivityTime of the last such service in list order, or 0 if there
        // are none.
        if (services == null || item == null) {
            return;
        }

        ComponentName component;
        long time = 0l;
        int retryCount = 0;
        for (ActivityManager.RunningServiceInfo service : services) {
            component = service.service;
            if (component.getPackageName().equals(item.getPackageName())) {
                ++retryCount;
                time = service.lastActivityTime;
                ServiceInfo serveInfo = null;
                try {
                    serveInfo = scanContext.getPackageManager().getServiceInfo(component, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A foreground service that is exported and has no permission is added as a
                // component. Any other foreground service with readable info sets the root state
                // to WITH_ROOT. Services whose info lookup fails are counted but change nothing
                // else.
                if (service.foreground && serveInfo != null) {
                    if (serveInfo.exported) {
                        if (TextUtils.isEmpty(serveInfo.permission)) {
                            item.addComponent(component);
                            continue;
                        }
                    }
                    item.setRootState(ProcessRecord.RootState.WITH_ROOT);
                }
            }
        }
        item.setRetryCount(retryCount);
        item.setTimestamp(time);
    }


    /**
     * 内存最优化扫描
     */
    private void fillMemoryInfo(ActivityManager activityManager, ProcessRecord change) {
        // Memory is measured only when checkSocial was set. The total across all of the record's
        // pids is stored through setUsageTime.
        if (useAlarm) {
            long usedMem = 0L;
            usedMem = MemoryStats.getProcessesMemory(activityManager, change.getPidList());
            change.setUsageTime(usedMem);
        }
    }

    private void finishScan(ResultSummary result) {
        // Only when results are cached is the result stored under FLAG_PROCESS and the scan time
        // marked. Marking the scan time makes scannedRecently true for the next 80 seconds.
        if (state.finished) {
            dataManager.putResult(getKey(), result);
            CleanTimes.markScanned();
        }
    }
}
