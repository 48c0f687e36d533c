/*
 * Runs one process scan for each ProcessScanSetting in the BoostScanSetting map, in the map's
 * iteration order, on a single background thread. Each pass gets the running processes through
 * ActivityManagerHelper and merges them into one ProcessModel per package. It then judges whether
 * each model is checked or kept, and fills in PSS memory either before or after the pre-finish
 * callback. It can also run a cloud pass, which blocks until that task reports finish or times
 * out. One latch is released when all passes end, and waitComplete() waits on it.
 */
package com.alterel.boost.powerengine.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.activitymanagerhelper.ActivityManagerHelper;
import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.ProcessResult;
import com.alterel.boost.powerengine.process.ProcessScanSetting;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.powerengine.process.clond.ProcCloudScanSetting;
import com.alterel.boost.powerengine.process.clond.ProcCloudScanTask;
import com.alterel.func.processext.ProcessOOMInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the process scans a BoostScanSetting holds (one ProcessScanSetting per task type) on a
 * thread of its own: it lists the running packages, decides for each whether it may be cleaned,
 * and reports start, each package, pre-finish and finish to the callback.
 */
public class BoostScanEngine {

    /**
     * All four methods are called on the engine's thread. For each setting the order is start, one
     * progress call per model, pre-finish with a ProcessResult, and then finish with that same
     * result object, which may have been updated again in between.
     */
    public interface IScanEngineCallback {
        void onScanStart(int type);

        void onScanProgress(int type, Object data);

        void onScanPreFinish(int type, Object data);

        void onScanFinish(int type, Object data);
    }

    /** keep reasons written to the models */
    public static final int KEEP_WHITE_LIST = 1;
    public static final int KEEP_LAUNCHER = 2;
    public static final int KEEP_LAST_APP = 3;
    public static final int KEEP_CLEAN_PROTECT = 4;
    /**
     * judge sets KEEP_SYSTEM_APP first, and any later keep() overwrites it, so a model carries
     * only the last reason applied.
     */
    public static final int KEEP_SYSTEM_APP = 5;

    /**
     * This is the most time runCloudPass blocks the engine thread waiting for onScanFinish:
     * 120,000 ms.
     */
    private static final long CLOUD_PASS_TIMEOUT_MS = 2 * 60 * 1000;

    private final Context mContext;
    private final BoostScanSetting mSetting;
    /**
     * It is counted down once, in the scan thread's finally block, so waiters are released even
     * when a pass throws.
     */
    private final CountDownLatch mComplete = new CountDownLatch(1);

    public BoostScanEngine(Context context, BoostScanSetting setting) {
        mContext = context;
        mSetting = setting;
    }

    public void scan(final IScanEngineCallback callback) {
        Thread thread = new Thread("boost_scan_engine") {
            @Override
            public void run() {
                try {
                    if (mSetting != null && mSetting.mSettings != null) {
                        // Entries whose value is not a ProcessScanSetting are skipped without any
                        // callback.
                        for (Map.Entry<Integer, Object> entry : mSetting.mSettings.entrySet()) {
                            if (entry.getValue() instanceof ProcessScanSetting) {
                                scanProcesses((ProcessScanSetting) entry.getValue(), callback);
                            }
                        }
                    }
                } finally {
                    mComplete.countDown();
                }
            }
        };
        thread.start();
    }

    /**
     * Blocks until every scan of scan() has finished.
     */
    public void waitComplete() {
        try {
            mComplete.await();
        } catch (InterruptedException e) {
            // This restores the interrupt flag, and waitComplete then returns before the scans
            // have finished.
            Thread.currentThread().interrupt();
        }
    }

    private void scanProcesses(ProcessScanSetting setting, IScanEngineCallback callback) {
        final int type = setting.taskType;
        if (callback != null) {
            callback.onScanStart(type);
        }
        // The whitelist must be loaded before buildModels, because judge reads each package's
        // ignore level from the wrapper.
        if (setting.wrapper != null) {
            setting.wrapper.loadAllTaskWhiteList();
        }

        List<RunningAppProcessInfo> processes;
        try {
            ActivityManagerHelper helper = new ActivityManagerHelper();
            helper.setSkeyclient(setting.mRTApiClient);
            processes = helper.getRunningAppProcesses(mContext);
        } catch (Exception e) {
            if (setting.reportData != null) {
                setting.reportData.reportGetRunningAppException(e);
            }
            // On failure the pass continues with no processes, so start, pre-finish and finish are
            // still reported, with zero models.
            processes = Collections.emptyList();
        }

        List<ProcessModel> models = buildModels(setting, processes);
        // When the flag is set, progress and pre-finish listeners already see memory. Otherwise
        // memory is filled after pre-finish and updateData runs again so that the result includes
        // it.
        if (setting.mbGetMemoryBeforePreFinish) {
            fillMemory(models);
        }
        if (callback != null) {
            for (ProcessModel model : models) {
                callback.onScanProgress(type, model);
            }
        }
        ProcessResult result = new ProcessResult(setting.processHelper);
        result.updateData(models);
        if (callback != null) {
            callback.onScanPreFinish(type, result);
        }
        if (!setting.mbGetMemoryBeforePreFinish) {
            fillMemory(models);
            result.updateData(models);
        }
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", "local scan, type:" + type + ", count:" + models.size());
        }
        // The cloud pass needs a cloud callback and a query type above 0, so 0 or a negative value
        // skips it.
        if (setting.miCloudScanCallBack != null && setting.mnCloudQueryType > 0) {
            runCloudPass(setting, models, processes);
        }
        if (callback != null) {
            callback.onScanFinish(type, result);
        }
    }

    /**
     * The cloud pass over the local models, per the cloud query type: 1 applies only cached
     * rules, 2 asks the cloud on this thread, 3 on a thread of its own, 4 asks and only stores the
     * answers, 5 asks on a thread of its own for automatic processing. Waits for its end.
     */
    private void runCloudPass(ProcessScanSetting setting, List<ProcessModel> models, List<RunningAppProcessInfo> processes) {
        ProcCloudScanSetting cloud = ProcCloudScanSetting.from(setting);
        cloud.mlistModels = models;
        cloud.mlistRunningAppProcInfos = processes;
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // The service list is capped at 200 entries. If it is null or the call throws, the
            // cloud setting keeps whatever from() gave it.
            List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(200);
            if (services != null) {
                cloud.mlistRunningSvcInfos = services;
            }
        } catch (Exception e) {
            // services unknown
        }
        if (setting.detectAppOpenClient != null) {
            cloud.mmapAppInfo = setting.detectAppOpenClient.getAllOpenedAppInfo();
        }
        // Any other value, including 2 and values above 5, falls to the default synchronous query.
        switch (setting.mnCloudQueryType) {
            case 1:
                cloud.mQueryCloud = ProcCloudDefine.EXECUTE_TYPE.NOT;
                break;
            case 3:
                cloud.mQueryCloud = ProcCloudDefine.EXECUTE_TYPE.ASYNC;
                break;
            case 4:
                cloud.mQueryCloud = ProcCloudDefine.EXECUTE_TYPE.SYNC;
                cloud.mbOnlySaveCache = true;
                break;
            case 5:
                cloud.mQueryCloud = ProcCloudDefine.EXECUTE_TYPE.ASYNC;
                cloud.mbAutoProcess = true;
                break;
            default:
                cloud.mQueryCloud = ProcCloudDefine.EXECUTE_TYPE.SYNC;
                break;
        }
        // This is non-null here, because runCloudPass is only called after the check in
        // scanProcesses.
        final BoostScanTask.IScanTaskCallback target = setting.miCloudScanCallBack;
        final CountDownLatch finished = new CountDownLatch(1);
        new ProcCloudScanTask(mContext, cloud).scan(new BoostScanTask.IScanTaskCallback() {
            @Override
            public void onScanStart() {
                target.onScanStart();
            }

            @Override
            public void onScanProgress(Object data) {
                target.onScanProgress(data);
            }

            @Override
            public void onScanPreFinish(Object result) {
                target.onScanPreFinish(result);
            }

            @Override
            public void onScanFinish(Object result) {
                target.onScanFinish(result);
                // Only finish releases the latch. If the task never reports finish, the wait below
                // ends at CLOUD_PASS_TIMEOUT_MS.
                finished.countDown();
            }
        });
        try {
            // the rule processing waits at most a minute for the cloud's answer
            finished.await(CLOUD_PASS_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private List<ProcessModel> buildModels(ProcessScanSetting setting, List<RunningAppProcessInfo> processes) {
        PackageManager pm = mContext.getPackageManager();
        String self = mContext.getPackageName();
        String foreground = setting.detectAppOpenClient == null ? null
                : setting.detectAppOpenClient.getForegroundPackage();
        List<String> protectList = null;
        if (setting.processHelper != null && setting.processHelper.isCleanProtect(setting.taskType)) {
            protectList = setting.processHelper.cleanProtectPkgNameList(setting.taskType);
        }

        // Keyed by package so that a package running in several processes becomes one model;
        // insertion order keeps the first-seen order for the callbacks.
        LinkedHashMap<String, ProcessModel> models = new LinkedHashMap<String, ProcessModel>();
        for (RunningAppProcessInfo proc : processes) {
            if (proc == null || proc.pkgList == null) {
                continue;
            }
            for (String pkg : proc.pkgList) {
                // The app's own package is never listed.
                if (TextUtils.isEmpty(pkg) || pkg.equals(self)) {
                    continue;
                }
                ProcessModel model = models.get(pkg);
                if (model == null) {
                    model = newModel(setting, pm, pkg, proc.uid);
                    if (model == null) {
                        // A null model is not stored, so a later process carrying the same package
                        // tries newModel again.
                        continue;
                    }
                    models.put(pkg, model);
                    model.setOOMADJ(ProcessOOMInfo.GetProcessOOM(proc.pid));
                } else {
                    // The model keeps the lowest OOM adj across its processes; for example,
                    // processes at 900 and 0 leave 0.
                    model.setOOMADJ(Math.min(model.getOOMADJ(), ProcessOOMInfo.GetProcessOOM(proc.pid)));
                }
                model.addPid(proc.pid);
                model.addProcState(proc.importance);
                // An importance of 0 is ignored. Otherwise the value only ever decreases, so
                // processes at 300 and 100 leave at most 100.
                if (proc.importance != 0 && proc.importance < model.getImportanceValue()) {
                    model.setImportanceValue(proc.importance);
                }
                if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                    model.setExistForcegroundService(true);
                }
            }
        }

        List<ProcessModel> result = new ArrayList<ProcessModel>(models.values());
        for (ProcessModel model : result) {
            // Judging runs after every process has been merged, so each decision sees the complete
            // model.
            judge(setting, model, foreground, protectList);
        }
        return result;
    }

    /**
     * A model for an installed package; null for processes that belong to no app or to the
     * system's core uids.
     */
    private ProcessModel newModel(ProcessScanSetting setting, PackageManager pm, String pkg, int uid) {
        PackageInfo info;
        try {
            info = pm.getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        int appUid = app != null ? app.uid : uid;
        // Uids from 1 up to FIRST_APPLICATION_UID - 1 are rejected; for example, 1000 is dropped
        // and 10057 is kept. The application's uid is preferred over the process uid.
        if (appUid > 0 && appUid < Process.FIRST_APPLICATION_UID) {
            return null;
        }
        ProcessModel model = new ProcessModel();
        model.setPkgName(pkg);
        model.setUid(appUid);
        model.setVersionCode(info.versionCode);
        model.setAppLastUpdateTimeMS(info.lastUpdateTime);
        if (app != null) {
            model.setAppFlags(app.flags);
            model.type = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? ProcessModel.TYPE_SYSTEM : ProcessModel.TYPE_USER;
            if (setting.mbGetAppName) {
                CharSequence label = app.loadLabel(pm);
                model.setTitle(label == null ? pkg : label.toString());
            }
        }
        try {
            // A package signed like the "android" package, or any failure of the check (counted as
            // no match), decides the kill level set just below.
            model.mbSystemSignaturesApp = pm.checkSignatures("android", pkg) == PackageManager.SIGNATURE_MATCH;
        } catch (Exception e) {
            model.mbSystemSignaturesApp = false;
        }
        model.setKillLevel(model.mbSystemSignaturesApp ? ProcessModel.KILL_LEVEL.UNABLE : ProcessModel.KILL_LEVEL.WITHOUT_ROOT);
        return model;
    }

    /**
     * Decides whether the package is checked for cleaning, and if not, why it is kept.
     */
    private void judge(ProcessScanSetting setting, ProcessModel model, String foreground, List<String> protectList) {
        String pkg = model.getPkgName();
        boolean system = model.type == ProcessModel.TYPE_SYSTEM;
        // Defaults: system packages start unchecked with the preinstalled strategy, user packages
        // start checked with the user strategy, and both start gray.
        model.setDefaultStrategy(system ? setting.preinstAppDefaultCleanStratety : setting.userAppDefaultCleanStrategy);
        model.setCleanStrategy(model.getDefaultStrategy());
        model.setChecked(!system);
        model.setPkgResult(ProcessModel.ENUM_PKG_RESULT.ENUM_GRAY);
        if (system) {
            model.setKeepReason(KEEP_SYSTEM_APP);
        }

        // A level of 0 means the package is not on the whitelist, so the user-check and whitelist
        // steps are skipped.
        int ignoreLevel = setting.wrapper == null ? 0 : setting.wrapper.getTaskWhiteListIgnoreLevel(pkg);
        model.setIgnoreMark(ignoreLevel);
        if (setting.checker != null && ignoreLevel != 0) {
            if (setting.checker.isUserChecked(ignoreLevel)) {
                model.setUserCheck(1);
            } else if (setting.checker.isUserUnchecked(ignoreLevel)) {
                model.setUserCheck(2);
            }
        }
        // A whitelisted package is kept unless the checker reports that the user modified the
        // entry without whitelisting it; in that case it stays cleanable.
        if (ignoreLevel > 0 && (setting.checker == null || setting.checker.isUserWhiteList(ignoreLevel)
                || !setting.checker.isUserModified(ignoreLevel))) {
            keep(model, KEEP_WHITE_LIST);
            model.setPkgResult(ProcessModel.ENUM_PKG_RESULT.ENUM_WHITE);
        }
        if (setting.launcherProcFilter != null && setting.launcherProcFilter.isFilter(pkg)) {
            keep(model, KEEP_LAUNCHER);
            // Launcher and clean-protect packages are hidden, which stops a user check of 1 from
            // re-checking them below.
            model.mIsHide = true;
        }
        if (setting.checkLastApp && pkg.equals(foreground)) {
            keep(model, KEEP_LAST_APP);
        }
        if (protectList != null && protectList.contains(pkg)) {
            keep(model, KEEP_CLEAN_PROTECT);
            model.mIsHide = true;
        }
        // The user's choice decides last: 2 always unchecks, and 1 re-checks unless the package is
        // hidden. A re-checked package keeps its keep reason.
        if (model.getUserCheck() == 1 && !model.mIsHide) {
            model.setChecked(true);
        } else if (model.getUserCheck() == 2) {
            model.setChecked(false);
        }
    }

    private static void keep(ProcessModel model, int reason) {
        // Keeping only unchecks and records the reason; the pkg result is left as it is, except
        // where the whitelist step sets it to white.
        model.setChecked(false);
        model.setKeepReason(reason);
    }

    /**
     * The proportional set size of each package's processes, in bytes.
     */
    private void fillMemory(List<ProcessModel> models) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        for (ProcessModel model : models) {
            ArrayList<Integer> pids = model.getPidList();
            // A model with no pids is skipped, and its memory is left untouched.
            if (pids.isEmpty()) {
                continue;
            }
            int[] pidArray = new int[pids.size()];
            for (int i = 0; i < pidArray.length; i++) {
                pidArray[i] = pids.get(i);
            }
            long total = 0;
            try {
                Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pidArray);
                if (infos != null) {
                    for (Debug.MemoryInfo info : infos) {
                        if (info != null) {
                            // getTotalPss gives KB, so 2048 KB becomes 2,097,152 bytes.
                            total += info.getTotalPss() * 1024L;
                        }
                    }
                }
            } catch (Exception e) {
                total = 0;
            }
            model.setMemory(total);
            // A failed or empty lookup leaves memory at 0 and mHasMemory false.
            model.mHasMemory = total > 0;
        }
    }
}
