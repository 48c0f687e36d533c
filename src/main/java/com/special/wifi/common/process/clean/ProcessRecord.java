/*
 * Mutable record of one app's process state for the cleaner: package name and alias, pids,
 * components, a list of codes and several flags. Callers fill it through setters, then call
 * shouldKill, canKill and isEligible, which combine those values into yes/no decisions. canKill is
 * what the background killer stores as each queued entry's killable flag.
 */
package com.special.wifi.common.process.clean;

import android.content.ComponentName;
import android.text.TextUtils;

import com.special.wifi.common.process2.ProcessInfo;

import java.util.ArrayList;

public class ProcessRecord {
    public boolean ignored;
    public boolean timestampSet;
    public int status;
    protected boolean checkEnabled;
    protected boolean timeSet;
    protected long time;
    private String packageName;
    private String alias;
    private int pid;
    private int level;
    private ArrayList<Integer> pidList = null;
    private ArrayList<Integer> codes = new ArrayList<Integer>();
    private boolean enabled = false;
    private int retryCount = 0;
    private long timestamp = 0;
    private int flags = 0;
    private ArrayList<ComponentName> components = null;
    /**
     * Defaults to WITHOUT_ROOT, the only state in which canKill can return true.
     */
    private ProcessRecord.RootState rootState = ProcessRecord.RootState.WITHOUT_ROOT;
    private long usageTime = 0;
    private String extra = null;
    private int errorCode = 0;
    private boolean foreground = false;
    private boolean systemApp = false;
    /**
     * Defaults to 2; only 0 makes shouldKill skip the retry and code checks.
     */
    private int rootLevel = 2;
    private int rank = 0;
    private int mode = 1;
    private int weight = 0;
    private int order = 0;
    private Object tag = null;
    public ProcessRecord() {
        status = -1;
        ignored = false;
        timestampSet = false;
        checkEnabled = false;
    }
    public void setRankMode(int rank, int mode) {
        this.rank = rank;
        this.mode = mode;
    }
    /**
     * Checks run in order: disabled gives false, rootLevel 0 gives true, and any retry gives
     * false. After that, the lowest code must be at least ProcessInfo.defaultOomAdj and must not
     * be 20. With no codes getMinCode returns 20, so the result is false; with codes 15 and 9 the
     * minimum 9 is compared.
     */
    public boolean shouldKill() {
        if (!enabled) return false;
        if (rootLevel == 0) {
            return true;
        }
        if (getRetryCount() > 0) return false;
        int oomScore = getMinCode();
        return oomScore != 20 && oomScore >= ProcessInfo.defaultOomAdj;
    }

    public void setRootState(ProcessRecord.RootState rootState) {
        this.rootState = rootState;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getLabel() {
        return getName();
    }

    /**
     * False for any root state but WITHOUT_ROOT and for status 4; the default status -1 passes.
     */
    public boolean canKill() {
        if (rootState != ProcessRecord.RootState.WITHOUT_ROOT) {
            return false;
        }
        return status != 4;
    }

    public void setCheckEnabled(boolean enabled) {
        checkEnabled = enabled;
    }

    public boolean isEligible() {
        return checkEnabled && !ignored;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String pakageName) {
        this.packageName = pakageName;
    }

    /**
     * Falls back to the package name when the alias is null or empty.
     */
    public String getName() {
        if (TextUtils.isEmpty(alias)) {
            return packageName;
        } else {
            return alias;
        }
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns the value from storeTime or setUsageTime, not the one passed to setTimestamp.
     */
    public long getTimestamp() {
        return getTime();
    }

    /**
     * Sets timestampSet in addition to the timeSet flag that storeTime sets.
     */
    public void setUsageTime(long timestamp) {
        storeTime(timestamp);
        this.timestampSet = true;
    }

    public long getTime() {
        return time;
    }

    public void storeTime(long time) {
        this.timeSet = true;
        this.time = time;
    }

    /**
     * The list is created on the first add and duplicates are skipped, so getComponents returns
     * null until then.
     */
    public void addComponent(ComponentName componentName) {
        if (components == null) {
            components = new ArrayList<ComponentName>();
        }
        if (!components.contains(componentName)) components.add(componentName);
    }

    public void setEnabledAndRootLevel(boolean enabled, int rootLevel) {
        this.enabled = enabled;
        this.rootLevel = rootLevel;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Linear scan for the smallest code, or 20 when none were added. It locks the list's own
     * monitor, as addCode does, so a scan never runs during an add.
     */
    public int getMinCode() {
        synchronized (codes) {
            if (codes == null || codes.size() == 0) {
                return 20;
            }
            int oomScore = codes.get(0);
            for (int ignored : codes) {
                if (ignored < oomScore) {
                    oomScore = ignored;
                }
            }
            return oomScore;
        }
    }

    public void addCode(int code) {
        synchronized (codes) {
            codes.add(code);
        }
    }



    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<Integer> getPidList() {
        return pidList;
    }

    /**
     * Same lazy, de-duplicating list as addComponent, so getPidList returns null before the first
     * pid. The int is boxed, and contains compares by value.
     */
    public void addPid(int pid) {
        if (pidList == null) {
            pidList = new ArrayList<>();
        }
        if (!pidList.contains(pid)) pidList.add(pid);
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }
    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return this.order;
    }
    public ArrayList<ComponentName> getComponents() {
        return components;
    }

    public static enum RootState {
        WITHOUT_ROOT,
        WITH_ROOT,
        UNABLE
    }


}
