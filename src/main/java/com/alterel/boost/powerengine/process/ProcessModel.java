/*
 * Mutable per-package record that the process scan fills and reads. It holds identity (package,
 * title, uid), memory and OOM adjustment, and what was gathered from running processes: pids,
 * process states, service components and bound-service package names. It also holds the scan's
 * verdict: checked state, reasons, strategies, the cloud result and the control rule. Getters and
 * setters pass values through with no checks. The adders for pids, components and bound package
 * names keep them free of duplicates, and the last two also skip nulls; process states are
 * appended as they come. Two string builders render the record for logs.
 */
package com.alterel.boost.powerengine.process;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.alterel.boost.powerengine.process.ctrlrule.CtrlRuleDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * One running (or installed, not running) package as the boost engine sees it: its processes,
 * memory, services and the verdict of the scan (checked for cleaning or kept, and why).
 */
public class ProcessModel {

    /**
     * How the package's processes can be stopped.
     */
    public static enum KILL_LEVEL {
        WITHOUT_ROOT,
        WITH_ROOT,
        UNABLE
    }

    /**
     * The cloud's verdict on the package.
     */
    public static enum ENUM_PKG_RESULT {
        /**
         * A new model holds ENUM_UNKNOWN until setPkgResult stores a cloud verdict.
         */
        ENUM_UNKNOWN,
        ENUM_WHITE,
        ENUM_BLACK,
        ENUM_GRAY
    }

    /** Package kinds in {@link #type}. */
    public static final int TYPE_USER = 2;
    /**
     * The kinds are exact values, not bit flags: ProcScanUtil.isFilter treats a package as system
     * only when its type equals TYPE_SYSTEM.
     */
    public static final int TYPE_SYSTEM = 4;

    public boolean mbSystemSignaturesApp = false;
    /**
     * These public fields are read and written directly, without accessors. Because type starts as
     * TYPE_USER, a model counts as a user app unless it is set to TYPE_SYSTEM.
     */
    public int type = TYPE_USER;
    public boolean mIsHide = false;
    public boolean mHasMemory = false;

    private int id = 0;
    private String pkgName;
    private String title;
    private long memory = 0;
    private int uid = 0;
    private int oomAdj = 0;
    private KILL_LEVEL killLevel = KILL_LEVEL.WITHOUT_ROOT;
    private boolean checked = false;
    private int ignoreMark = 0;
    private int cleanStrategy = 0;
    private int cleanStrategySource = 0;
    private int defaultStrategy = 0;
    private int userCheck = 0;
    private int checkReason = 0;
    private int keepReason = 0;
    private String cloudCheckReason;
    private int servicesCount = 0;
    private long recentestLastActivityTime = 0;
    private int accountStatus = 0;
    /**
     * appFlags holds ApplicationInfo flag bits; ProcScanUtil.isFilter tests
     * FLAG_UPDATED_SYSTEM_APP in such a value to tell updated system apps from the rest.
     */
    private int appFlags = 0;
    private String certMd5;
    private int versionCode = 0;
    private int dependUid = 0;
    private long appLastUpdateTimeMS = 0;
    private int result = 0;
    private int resultFrom = 0;
    /**
     * pkgStatus starts at 1, the running value, so a model counts as running until it is set
     * otherwise.
     */
    private int pkgStatus = 1;
    /**
     * Importance starts at IMPORTANCE_BACKGROUND, so a model whose importance was never read looks
     * like a background process.
     */
    private int importanceValue = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
    private int importanceReason = 0;
    private boolean existForegroundService = false;
    private ENUM_PKG_RESULT pkgResult = ENUM_PKG_RESULT.ENUM_UNKNOWN;
    private int pCode = 0;
    private int appType = 0;
    private CtrlRuleDefine.IPkgCtrlRule pkgCtrlRule = null;
    /**
     * The four collections are final and created here, so their getters never return null. They
     * are handed out live, so a caller that changes a returned list changes the model too.
     */
    private final ArrayList<Integer> pidList = new ArrayList<Integer>();
    private final ArrayList<Integer> procStates = new ArrayList<Integer>();
    private final ArrayList<ComponentName> servComponents = new ArrayList<ComponentName>();
    private final List<String> bindServPkgNames = new ArrayList<String>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getPkgName() { return pkgName; }
    public void setPkgName(String pkgName) { this.pkgName = pkgName; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public long getMemory() { return memory; }
    public void setMemory(long memory) { this.memory = memory; }

    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }

    public int getOOMADJ() { return oomAdj; }
    public void setOOMADJ(int oomAdj) { this.oomAdj = oomAdj; }

    public KILL_LEVEL getKillLevel() { return killLevel; }
    public void setKillLevel(KILL_LEVEL killLevel) { this.killLevel = killLevel; }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    public int getIgnoreMark() { return ignoreMark; }
    public void setIgnoreMark(int ignoreMark) { this.ignoreMark = ignoreMark; }

    public int getCleanStrategy() { return cleanStrategy; }
    public void setCleanStrategy(int cleanStrategy) { this.cleanStrategy = cleanStrategy; }

    public int getCleanStrategySource() { return cleanStrategySource; }
    public void setCleanStrategySource(int source) { this.cleanStrategySource = source; }

    public int getDefaultStrategy() { return defaultStrategy; }
    public void setDefaultStrategy(int defaultStrategy) { this.defaultStrategy = defaultStrategy; }

    /** 0 = the user never chose, 1 = the user checked it, 2 = the user unchecked it. */
    public int getUserCheck() { return userCheck; }
    public void setUserCheck(int userCheck) { this.userCheck = userCheck; }

    public int getCheckReason() { return checkReason; }
    public void setCheckReason(int checkReason) { this.checkReason = checkReason; }

    public int getKeepReason() { return keepReason; }
    public void setKeepReason(int keepReason) { this.keepReason = keepReason; }

    public String getCloudCheckReason() { return cloudCheckReason; }
    public void setCloudCheckReason(String reason) { this.cloudCheckReason = reason; }

    public int getServicesCount() { return servicesCount; }
    public void setServicesCount(int servicesCount) { this.servicesCount = servicesCount; }

    public long getRecentestlastActivityTime() { return recentestLastActivityTime; }
    public void setRecentestlastActivityTime(long time) { this.recentestLastActivityTime = time; }

    public int getAccoutStatus() { return accountStatus; }
    public void setAccoutStatus(int accountStatus) { this.accountStatus = accountStatus; }

    public int getAppFlags() { return appFlags; }
    public void setAppFlags(int appFlags) { this.appFlags = appFlags; }

    public String getCertMd5() { return certMd5; }
    public void setCertMd5(String certMd5) { this.certMd5 = certMd5; }

    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }

    public int getDependUid() { return dependUid; }
    public void setDependUid(int dependUid) { this.dependUid = dependUid; }

    public long getAppLastUpdateTimeMS() { return appLastUpdateTimeMS; }
    public void setAppLastUpdateTimeMS(long time) { this.appLastUpdateTimeMS = time; }

    public int getResult() { return result; }
    public int getResultFrom() { return resultFrom; }
    /**
     * Result and its source are only set together, so resultFrom always belongs to the current
     * result; neither has a setter of its own.
     */
    public void setResult(int result, int from) {
        this.result = result;
        this.resultFrom = from;
    }

    /** 1 = running; anything else = installed but not running (or stopped). */
    public int getPkgStatus() { return pkgStatus; }
    public void setPkgStatus(int pkgStatus) { this.pkgStatus = pkgStatus; }

    public int getImportanceValue() { return importanceValue; }
    public void setImportanceValue(int value) { this.importanceValue = value; }

    public int getImportanceReason() { return importanceReason; }
    public void setImportanceReason(int reason) { this.importanceReason = reason; }

    public boolean isExistForcegroundService() { return existForegroundService; }
    public void setExistForcegroundService(boolean exist) { this.existForegroundService = exist; }

    /**
     * Only the provider-in-use and service-in-use reasons have names; every other value, 0
     * included, gives "unknown". The method reads its argument, not the importanceReason field, so
     * pass getImportanceReason() to name the model's own reason.
     */
    public String getImportanceReasonName(int reason) {
        switch (reason) {
            case ActivityManager.RunningAppProcessInfo.REASON_PROVIDER_IN_USE:
                return "provider";
            case ActivityManager.RunningAppProcessInfo.REASON_SERVICE_IN_USE:
                return "service";
            default:
                return "unknown";
        }
    }

    public ENUM_PKG_RESULT getPkgResult() { return pkgResult; }
    public void setPkgResult(ENUM_PKG_RESULT pkgResult) { this.pkgResult = pkgResult; }

    public int getPCode() { return pCode; }
    public void setPCode(int pCode) { this.pCode = pCode; }

    public int getAppType() { return appType; }
    public void setAppType(int appType) { this.appType = appType; }

    /** the control rules the cloud (or the black box) gave the package; null when none */
    public CtrlRuleDefine.IPkgCtrlRule getPkgCtrlRule() { return pkgCtrlRule; }
    public void setPkgCtrlRule(CtrlRuleDefine.IPkgCtrlRule rule) { this.pkgCtrlRule = rule; }

    public ArrayList<Integer> getPidList() { return pidList; }
    public void addPid(int pid) {
        // contains autoboxes the pid and compares by equals, so adding pid 1234 twice keeps one
        // entry. Each add scans the whole list.
        if (!pidList.contains(pid)) {
            pidList.add(pid);
        }
    }

    public ArrayList<Integer> getProcStates() { return procStates; }
    /**
     * No duplicate check here: each call appends, so the list length follows the number of calls
     * and a state may repeat.
     */
    public void addProcState(int state) { procStates.add(state); }

    public ArrayList<ComponentName> getServComponentList() { return servComponents; }
    public void addServComponent(ComponentName component) {
        // Null components are dropped. ComponentName equality compares package and class names, so
        // a service seen from two processes is kept once.
        if (component != null && !servComponents.contains(component)) {
            servComponents.add(component);
        }
    }

    public List<String> getBindServPkgNames() { return bindServPkgNames; }
    public void addBindServPkgName(String pkg) {
        // Null names and repeats are skipped, so each bound package appears once, in the order
        // first added.
        if (pkg != null && !bindServPkgNames.contains(pkg)) {
            bindServPkgNames.add(pkg);
        }
    }

    public String toStringX() {
        // String concatenation prints a null package or title as "null" and pkgResult by its enum
        // constant name.
        return "pkg:" + pkgName + ", title:" + title + ", mem:" + memory + ", uid:" + uid
                + ", oom:" + oomAdj + ", checked:" + checked + ", check_r:" + checkReason
                + ", keep_r:" + keepReason + ", hide:" + mIsHide + ", strategy:" + cleanStrategy
                + ", pcode:" + pCode + ", result:" + pkgResult;
    }

    /** One-line summary for the power log: package, uid, strategy, cloud result. */
    public String toStringSimple() {
        // Unlike toStringX, this leaves out title, memory, OOM value, checked state and reasons.
        return "pkg:" + pkgName + ", uid:" + uid + ", strategy:" + cleanStrategy
                + ", pcode:" + pCode + ", result:" + pkgResult;
    }
}
