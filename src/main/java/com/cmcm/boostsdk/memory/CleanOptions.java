/*
 * Holds the state for one clean candidate: its name and label, uid, package names and components,
 * check and clean decisions, display data, and scan details such as importance and oom adjustment.
 * Most members are plain setters and getters. The check flag, ignore mark, clean strategy and
 * check reason are also pushed to the attached ProcessModel whenever processModel is non-null, so
 * the two copies stay in step. applyCheck turns a yes/no check into a result code, a clean
 * strategy and a check reason in one call. The list members are created on first add and keep each
 * value once.
 */
package com.cmcm.boostsdk.memory;

import android.content.ComponentName;
import android.text.TextUtils;

import com.alterel.boost.powerengine.process.ProcessModel;

import java.util.ArrayList;
import java.util.List;

public class CleanOptions {
    /**
     * Root access state; rootMode starts as WITHOUT_ROOT.
     */
    public static enum RootMode {
        WITHOUT_ROOT,
        WITH_ROOT,
        UNABLE
    }
    private String name;
    private String label;
    private long lastUsed;
    /**
     * Mirror target: setChecked, setIgnoreMark, setCleanStrategy and setCheckReason forward to it
     * only while it is non-null.
     */
    private ProcessModel processModel = null;
    
    /**
     * Created lazily by addExtraId, so it stays null until the first id arrives.
     */
    private ArrayList<Integer> extraIds = null;

    /**
     * addLockedId synchronizes on this list itself; addPendingId handles pendingIds the same way.
     */
    private ArrayList<Integer> lockedIds = new ArrayList<Integer>();
    private ArrayList<Integer> pendingIds = new ArrayList<Integer>();
    
    
    public boolean locked = false;
    public int selectedIndex = -1;
    
    private int depth = 0;
    private long elapsed = 0;
    private int scanType = 1;
    private int ignoreMark = 0;
    private int cleanType;
    private int priority;
    /**
     * Both lists start null and are built on first add by addComponent and addPackageName.
     */
    private ArrayList<ComponentName> components = null;
    private List<String> packageNames = null;
    
    private RootMode rootMode = RootMode.WITHOUT_ROOT;
    private long totalSize = 0;
    private String category = null;
    private int groupId = 0;
    private String summary;
    private boolean visible = false;
    private boolean experimental = false;
    private int retryLimit = 2;
    private int minCount = 0;
    private int maxCount = 1;
    private int sortKey = 0;
    private int cleanStrategy = 0;
    private int defaultMode = 1;
    private int ruleId = 0;
    private Object extra = null;
    private boolean autoSelect = false;
    public boolean system = false;
    public boolean forced = false;
    public boolean checked = false;
    private long createdTime = 0;
    private int badge = 0;
    private boolean hiddenFlag = false;
    /**
     * -1 until applyCheck runs; after that 1 means the check passed and 2 means it failed.
     */
    private int checkResult = -1;
    private int checkReason = 0;
    private boolean dirty = false;
    private int sortIndex = -1;
    private int iconRes = 0;
    private String iconPath = null;
    private long cacheSize = 0;
    private int kind = 0;


    public CleanOptions() {
        checked= false;

    }

    public void setScanType(int type) {
        scanType = type;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Sets minCount and maxCount together, stored as given, with no check that start is below end.
     */
    public void setRange(int start, int end) {
        minCount = start;
        maxCount = end;
    }

    public void setRootMode(RootMode mode) {
        rootMode = mode;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setElapsed(long time) {
        elapsed = time;
    }

    public void setCleanType(int type) {
        cleanType = type;
    }

    /**
     * Keeps the public checked field and the ProcessModel copy in step; writing the field directly
     * skips the mirror.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (processModel != null) {
            processModel.setChecked(checked);
        }
    }
    
    public void setIgnoreMark(int mark) {
        ignoreMark = mark;
        if (processModel != null) {
            processModel.setIgnoreMark(ignoreMark);
        }
    }

    public void setLastUsed(long time) {
        lastUsed = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prefers the label and falls back to name when the label is null or empty, so an entry with
     * no label still shows its name.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(label)) {
            return name;
        }
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCreatedTime(long time) {
        createdTime = time;
    }

    /**
     * Creates the list on first use, then adds the component only if no equal one is already
     * present (equals, linear scan).
     */
    public void addComponent(ComponentName com) {
        if (components == null) {
            components = new ArrayList<ComponentName>();
        }
        if (!components.contains(com)) {
            components.add(com);
        }
    }

    /**
     * Null and empty names are ignored and duplicates are dropped; adding the same name twice
     * leaves one entry.
     */
    public void addPackageName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (packageNames == null) {
            packageNames = new ArrayList<String>();
        }

        if (!packageNames.contains(name)) {
            packageNames.add(name);
        }
    }
    
    public void setRetryLimit(int limit) {
        retryLimit = limit;
    }

    
    /**
     * Locking on lockedIds keeps concurrent adds from inserting the same id twice; the int is
     * boxed, so contains compares by value.
     */
    public void addLockedId(int id) {
        synchronized (lockedIds) {
            if (!lockedIds.contains(id)) {
                lockedIds.add(id);
            }
        }
    }
    
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public int getPriority() {
        return priority;
    }
    
    /**
     * Created lazily and kept duplicate-free like the other lists, but without the lock that
     * addLockedId takes.
     */
    public void addExtraId(int extra) {
        if (extraIds == null) {
            extraIds = new ArrayList<Integer>();
        }
        if (!extraIds.contains(extra)) {
            extraIds.add(extra);
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
    
    /**
     * Stores the strategy and, when a ProcessModel is attached, pushes it there too; applyCheck
     * calls this for passed checks.
     */
    public void setCleanStrategy(int strategy) {
        cleanStrategy = strategy;
        if (processModel != null) {
            processModel.setCleanStrategy(cleanStrategy);
        }
    }
    
    public void setRuleId(int rule) {
        ruleId = rule;
    }
    
    public void setDefaultMode(int mode) {
        defaultMode = mode;
    }

    /**
     * Records a check outcome in three steps: checkResult becomes 1 or 2, a passed check also
     * picks a clean strategy, and the check reason becomes 1 or 3. Example: passed, not locked,
     * defaultMode 2 gives strategy 2; defaultMode 5 gives 1; locked gives 1 whatever defaultMode
     * is. A failed check leaves the clean strategy as it was.
     */
    public void applyCheck(boolean result) {
        checkResult = result ? 1 : 2;
        if (result) {
            // Only strategies 1 and 2 are taken from the default mode; otherwise 1 is used.
            setCleanStrategy(locked ? 
                    1
                    : (1 == defaultMode
                    || 2 == defaultMode ? defaultMode 
                    : 1));
        }
        // Runs for both outcomes after the strategy step, so the ProcessModel receives the
        // strategy before the reason.
        setCheckReason(result
                ? 1
                : 3);
    }
    
    public void setCheckReason(int reason) {
        checkReason = reason;
        if (processModel != null) {
            processModel.setCheckReason(checkReason);
        }
    }
    
    public void setSummary(String summary) {
        this.summary = summary;
    }
    
    public String getSummary() {
        return summary;
    }

    public int getCheckReason() {
        return checkReason;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public int getBadge() {
        return badge;
    }

    public void setHiddenFlag(boolean hidden) {
        hiddenFlag = hidden;
    }

    /**
     * Same locking and duplicate rule as addLockedId, applied to pendingIds.
     */
    public void addPendingId(int id) {
        synchronized (pendingIds) {
            if (!pendingIds.contains(id)) {
                pendingIds.add(id);
            }
        }
    }

    public void setSortIndex(int index) {
        sortIndex = index;
    }

    /**
     * One-way: true sets the flag, false leaves it unchanged, so nothing here clears it once it is
     * set.
     */
    public void markDirty(boolean dirty) {
        if (dirty) {
            this.dirty = true;
        }
    }

    public void setIconRes(int res) {
        iconRes = res;
    }

    public void setIconPath(String path) {
        iconPath = path;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    /** The package kind (ProcessModel.type): 2 a user app, 4 a preinstalled one. */
    public int type = 0;
    public boolean hasMemory = false;
    /** Chosen on the result screen. */
    public boolean selected = false;

    private int pkgStatus = 1;
    private int servicesCount = 0;
    private int uid = 0;
    private int id = 0;
    private int accountStatus = 0;
    private String certMd5 = null;
    private int versionCode = 0;
    private int cleanStrategySource = 0;
    private String cloudCheckReason = null;
    private int keepReason = 0;
    private int dependUid = 0;
    private long appLastUpdateTimeMs = 0;
    private int oomAdj = 0;
    private int importanceValue = 0;
    private int importanceReason = 0;
    private boolean existForegroundService = false;
    private String importanceReasonName = null;

    public boolean isChecked() {
        return checked;
    }

    public void setPkgStatus(int status) {
        pkgStatus = status;
    }

    public void setServicesCount(int count) {
        servicesCount = count;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAccountStatus(int status) {
        accountStatus = status;
    }

    public void setCertMd5(String md5) {
        certMd5 = md5;
    }

    public void setVersionCode(int code) {
        versionCode = code;
    }

    /**
     * Where the clean strategy came from: 0 the local scan, 1 the cloud cache, 2 the cloud.
     */
    public void setCleanStrategySource(int source) {
        cleanStrategySource = source;
    }

    /**
     * Returns the value stored by setCleanStrategySource.
     */
    public int getSource() {
        return cleanStrategySource;
    }

    public void setCloudCheckReason(String reason) {
        cloudCheckReason = reason;
    }

    public String getCloudCheckReason() {
        return cloudCheckReason;
    }

    public void setKeepReason(int reason) {
        keepReason = reason;
    }

    /**
     * Returns keepReason as set by setKeepReason.
     */
    public int getKeep() {
        return keepReason;
    }

    public void setDependUid(int uid) {
        dependUid = uid;
    }

    public void setAppLastUpdateTimeMs(long time) {
        appLastUpdateTimeMs = time;
    }

    public void setOomAdj(int adj) {
        oomAdj = adj;
    }

    public void setImportanceValue(int value) {
        importanceValue = value;
    }

    public void setImportanceReason(int reason) {
        importanceReason = reason;
    }

    public void setExistForegroundService(boolean exist) {
        existForegroundService = exist;
    }

    public void setImportanceReasonName(String name) {
        importanceReasonName = name;
    }
}
