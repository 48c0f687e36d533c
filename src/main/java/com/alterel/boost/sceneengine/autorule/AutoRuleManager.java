/*
 * Turns lists of process models into per-package control policies and process cleanups, and keeps
 * the last auto-mode results. onRuleUpdate drives updateRules, which sorts each model into
 * unchecked, ctrl-policy and kill paths; updateToServer then pushes the whole policy list through
 * procDependency, and cleanProcesses runs the kills. The list and package-to-uid map last accepted
 * by the dependency are guarded by the pkgUids lock, and the auto-mode snapshot by the
 * autoProcessModels lock. onRuleRemove copies the stored policy list without one package and
 * pushes it again under that same lock. getLastAutoProcessModels returns a sorted copy of the
 * snapshot.
 */
package com.alterel.boost.sceneengine.autorule;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.powerengine.process.ctrlrule.CtrlRuleDefine;
import com.britenor.power.CMPolicyItem;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AutoRuleManager implements IAutoRule.IAutoRuleManager {
    private final Context context;
    private final IAutoRule.IAutoProcDependency procDependency;

    /**
     * Null means no list was ever accepted or the last push failed; an empty list means an empty
     * set was accepted. Guarded by the pkgUids lock, not by its own.
     */
    private List<CMPolicyItem> cmPolicyItems = null;
    /**
     * Maps a package name to the uid recorded with its committed policy. It is replaced in step
     * with cmPolicyItems and is also the lock for both.
     */
    private final HashMap<String, Integer> pkgUids = new HashMap<String, Integer>();

    /**
     * Keyed by package name, so a later model for the same package replaces the earlier one.
     * Guarded by its own monitor.
     */
    private final HashMap<String, ProcessModel> autoProcessModels = new HashMap<String, ProcessModel>();

    /**
     * Holds this app's own package when the context gives one. updateRules skips these packages,
     * so the app never sets policies for itself or kills itself.
     */
    private final List<String> selfPackages = new ArrayList<String>();

    public AutoRuleManager(Context context, final IAutoRule.IAutoProcDependency procDependency) {
        this.context = context;
        if (this.context != null) {
            String pkgname = this.context.getPackageName();
            if (TextUtils.isEmpty(pkgname) == false) {
                selfPackages.add(pkgname);
            }
        }

        this.procDependency = procDependency;
    }

    /**
     * Copies the values while holding the lock, then sorts the copy outside it, so callers never
     * see or change the live map.
     */
    @Override
    public List<ProcessModel> getLastAutoProcessModels() {
        List<ProcessModel> lastAutoModels = null;

        synchronized (autoProcessModels) {
            lastAutoModels = new ArrayList<ProcessModel>(autoProcessModels.values());
        }

        // Ranks models that are not hidden ahead of hidden ones, then checked ahead of unchecked
        // ones. When that test gives no order, type 2 goes first. Models that still tie return 0 and keep
        // their order, because Collections.sort is stable.
        Collections.sort(lastAutoModels, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareModels((ProcessModel) lhs, (ProcessModel) rhs);
            }

            public int compareModels(ProcessModel left, ProcessModel right) {
                int sortResult = 0;

                if (left.mIsHide != right.mIsHide) {
                    sortResult = (left.mIsHide ? 1 : -1);
                } else if (left.isChecked() != right.isChecked()) {
                    sortResult = (left.isChecked() ? -1 : 1);
                } else if ((2 == left.type)
                        && (2 != right.type)) {
                    sortResult = -1;
                } else if ((2 != left.type)
                        && (2 == right.type)) {
                    sortResult = 1;
                }

                return sortResult;
            }
        });

        // Walks the sorted list only to log it, numbering entries from 1.
        if (ProcCloudDefine.DEBUG) {
            {
                Log.d("cm_power_cloud_lastauto", "getLastAutoProcessModels:" + lastAutoModels.size());

                int index = 0;
                for (ProcessModel model : lastAutoModels) {
                    index++;
                    Log.d("cm_power_cloud_lastauto", index + ":" + model.toStringX());
                }
            }
        }

        return lastAutoModels;
    }

    /**
     * True only after a list was accepted and it is empty. Before any push, or after a failed one,
     * the field is null and this returns false.
     */
    @Override
    public boolean isCtrlRuleClear() {
        synchronized (pkgUids) {
            if (cmPolicyItems == null) {
                return false;
            } else {
                return (cmPolicyItems.size() <= 0 ? true : false);
            }
        }
    }

    /**
     * Empties the auto-mode snapshot. The returned flag only decides whether to log; the policy
     * list and uid map are left untouched.
     */
    @Override
    public void onDataClear() {
        boolean needsaync = false;

        synchronized (autoProcessModels) {
            needsaync = (autoProcessModels.size() > 0);
            autoProcessModels.clear();
        }

        if (needsaync && ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud__auto", "sync ctrl rules, AutoRule_onDataClear");
        }
    }

    @Override
    public void onRuleUpdate(List<ProcessModel> models, int CTRL_FLAG,
                             boolean localScan, IAutoRule.IAutoRuleUpdateCallBack callBack) {
        updateRules(models, CTRL_FLAG, localScan, callBack);
    }

    @Override
    public void onRuleRemove(final String pkgName) {
        removeRule(pkgName);
    }

    /**
     * Silently ignores a null model or one with an empty package name, because the package name is
     * the map key.
     */
    private void addAutoProcessModel(final ProcessModel model) {
        if ((model == null) || TextUtils.isEmpty(model.getPkgName())) {
            return;
        }

        synchronized (autoProcessModels) {
            autoProcessModels.put(model.getPkgName(), model);

            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud__auto",
                        "sync ctrl rules, AutoRule_addAutoProcessModel, " + model.toStringX());
            }
        }
    }

    //update rules
    //@CTRL_FLAG, 最底层最终决策
    private void updateRules(List<ProcessModel> models, int CTRL_FLAG, boolean isAutoClean, IAutoRule.IAutoRuleUpdateCallBack callback) {
        // onStart and onFinish are always called, even when CTRL_FLAG is 0 and all other work is
        // skipped.
        if (callback != null) {
            callback.onStart();
        }

        if (CTRL_FLAG != 0) {
            boolean support_kb = IAutoRule.PROCESS_DEFINE.canKillBackground(CTRL_FLAG);
            boolean support_fstop = IAutoRule.PROCESS_DEFINE.canForcestop(CTRL_FLAG);
            boolean support_ctrl = IAutoRule.PROCESS_DEFINE.canCtrlUpdate(CTRL_FLAG);
            boolean auto = IAutoRule.PROCESS_DEFINE.isAutoMode(CTRL_FLAG);

            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud__auto", "sync ctrl rules"
                        + ", AutoRule_ruleUpdate, support_kb:" + support_kb
                        + ", support_fstop:" + support_fstop
                        + ", support_ctrl:" + support_ctrl
                        + ", auto:" + auto
                        + ", process_ctrl:" + CTRL_FLAG);
            }

            // In auto mode the snapshot is rebuilt from this batch alone, so packages missing from
            // it drop out of getLastAutoProcessModels.
            if (auto) {
                //自动模式下，把之前保存的清空
                onDataClear();
            }

            // Built fresh on each update and later pushed as the whole policy set, so any package
            // without a policy in this batch loses its earlier one.
            final List<CMPolicyItem> cmPolicys = new ArrayList<CMPolicyItem>();
            final HashMap<String, Integer> tempUid = new HashMap<String, Integer>();

            final List<ProcessModel> killModels = new ArrayList<ProcessModel>();
            if (models != null) {
                final int size = models.size();
                // index also counts null and skipped entries, so tagEnd is true only for the entry
                // in the list's last slot. If that entry is skipped, no onPreProcess call gets
                // tagEnd true.
                int index = 0;

                for (ProcessModel model : models) {
                    index++;

                    if (model == null) {
                        //异常
                        continue;
                    }

                    if (TextUtils.isEmpty(model.getPkgName()) || selfPackages.contains(model.getPkgName())) {
                        //应用包名为空或为自身包名，跳过
                        continue;
                    }

                    // With 3 models, tagEnd is true only when index reaches 3.
                    boolean tagEnd = ((size == index) ? true : false);

                    //card logic
                    if (model.mIsHide || (false == model.isChecked())) {
                        //未勾选
                        if (ProcCloudDefine.DEBUG) {
                            Log.d("cm_power_cloud__auto",
                                    "sync ctrl rules, AutoRule_ruleUpdate, uncheck,"
                                            + model.toStringX());
                        }

                        //灰名单且自动清理，则加入到上次自动清理中
                        if (auto && isAutoClean && (model.getPkgResult() == ProcessModel.ENUM_PKG_RESULT.ENUM_GRAY)
                                && (model.getPkgStatus() != 2)) {
                            addAutoProcessModel(model);
                        }
                        if (callback != null) {
                            callback.onPreProcess(model, true, tagEnd);
                        }
                    } else {
                        //勾选
                        boolean handled = false;

                        //步骤1.优化保护
                        if (support_ctrl) {
                            //应用控制规则
                            CMPolicyItem cmPolicy = null;

                            // The policy exists only when the model has a ctrl rule, the rule
                            // gives data, and that data converts to a non-null CMPolicyItem. Any
                            // null along the way leaves the model without a policy.
                            CtrlRuleDefine.IPkgCtrlRule ctrlRule = model.getPkgCtrlRule();
                            CtrlRuleDefine.PkgCtrlRuleData pkgCtrlRuleData = null;
                            if (ctrlRule != null) {
                                pkgCtrlRuleData = ctrlRule.getPkgCtrlRule();
                            }

                            if (pkgCtrlRuleData != null) {
                                cmPolicy = pkgCtrlRuleData.toCMPolicyItem();
                            }

                            if (cmPolicy != null) {
                                //设置应用控制规则
                                cmPolicys.add(cmPolicy);
                                // Records the uid under the package so removeRule can find the
                                // policy later and dumpPolicies can label it.
                                tempUid.put(model.getPkgName(), model.getUid());
                                if (callback != null) {
                                    callback.onCtrlRule(model, true);
                                }

                                if (ProcCloudDefine.DEBUG) {
                                    Log.d("cm_power_cloud__auto",
                                            "sync ctrl rules, AutoRule_ruleUpdate"
                                                    + ", addCtrlRule:" + model.getPkgName()
                                                    + ", uid:" + model.getUid()
                                                    + ", apptype:" + model.getAppType()
                                                    + ", sys_app:" + (4 == model.type));
                                }

                                if (procDependency != null) {
                                    procDependency.recordLog("power", "  ctrl, " + model.toStringSimple());
                                }

                                handled = true;
                            }
                        }

                        //步骤2.清理
                        final int clean_trategy = model.getCleanStrategy();
                        final int pkg_status = model.getPkgStatus();
                        // For example, strategy 1 with status 1 is killed only when
                        // kill-background is supported; strategy 2 is force-stopped when
                        // supported, unless status is 2. Strategy 1 with status 2 matches neither
                        // branch.
                        if ( //kb
                                ((1 == clean_trategy) && (1 == pkg_status) && support_kb) ||
                                        //force_stop
                                        ((2 == clean_trategy) && (2 != pkg_status) && support_fstop)
                                ) {
                            killModels.add(model);
                            if (ProcCloudDefine.DEBUG) {
                                Log.d("cm_power_cloud__auto",
                                        "sync ctrl rules, AutoRule_ruleUpdate"
                                                + ", addRule:" + model.getPkgName() + ", "
                                                + (1 == clean_trategy ? "kb" : "fstop")
                                                + ", sys_app:" + (4 == model.type));
                            }

                            handled = true;
                        }

                        //save last
                        if (auto && isAutoClean) {
                            // Every checked model is saved in auto clean mode, whether or not it
                            // was handled.
                            addAutoProcessModel(model);
                        }
                        if (callback != null) {
                            callback.onPreProcess(model, false, tagEnd);
                        }

                        // A checked model that got neither a policy nor a kill is only logged;
                        // nothing else happens to it.
                        if (handled == false) {
                            if (ProcCloudDefine.DEBUG) {
                                Log.d("cm_power_cloud__auto",
                                        "sync ctrl rules, AutoRule_ruleUpdate, warning!!!not process, " + model.toStringX());
                            }
                        }
                    }
                }
            }

            //设置服务器端
            if (support_ctrl) {
                // The push runs before any cleanup, so the policies are already committed when the
                // kills start.
                updateToServer(cmPolicys, tempUid);
            }

            //清除
            cleanProcesses(killModels, callback);

            if (procDependency != null) {
                procDependency.recordLog("power", "auto process end");
            }
        }

        if (callback != null) {
            callback.onFinish();
        }
    }


    //移除规则
    private void removeRule(final String pkgName) {
        // An empty or null package name returns at once and never takes the lock.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud__auto", "sync ctrl rules, *AutoRule_ruleRemove start, pkg:" + pkgName);
        }

        List<CMPolicyItem> cmPolicys = null;
        HashMap<String, Integer> tempUid = null;

        synchronized (pkgUids) {
            if (cmPolicyItems != null) {
                // Packages with no recorded uid leave cmPolicys null, so the updateToServer call
                // below changes nothing.
                Integer uid = pkgUids.get(pkgName);

                if (uid != null) {
                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud__auto",
                                "sync ctrl rules, ****AutoRule_ruleRemove, uid: " + uid + ", pkg:" + pkgName);
                    }

                    CMPolicyItem targetPolicy = null;

                    // The policy's priority field is compared with the stored uid, and only the
                    // first match is removed. The uid is unboxed for the comparison.
                    for (CMPolicyItem item : cmPolicyItems) {
                        if (item.priority == uid) {
                            targetPolicy = item;
                            break;
                        }
                    }

                    if (targetPolicy != null) {
                        // Works on copies so that the stored state changes only when the
                        // dependency accepts the new list.
                        tempUid = new HashMap<String, Integer>(pkgUids);
                        tempUid.remove(pkgName);

                        cmPolicys = new ArrayList<CMPolicyItem>(cmPolicyItems);
                        cmPolicys.remove(targetPolicy);
                    } else {
                        //not found policy
                        if (ProcCloudDefine.DEBUG) {
                            Log.d("cm_power_cloud__auto",
                                    "sync ctrl rules, *AutoRule_ruleRemove, not found uid, Warning!!! uid: " + uid + ", pkg:" + pkgName);
                        }
                    }
                }
            }

            // Runs while holding the lock above, so the copy and the commit happen as one step;
            // updateToServer takes the same lock again.
            updateToServer(cmPolicys, tempUid);
        }

        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud__auto", "sync ctrl rules, ****AutoRule_ruleRemove end, pkg:" + pkgName);
        }
    }


    //设置到服务器上
    private boolean updateToServer(List<CMPolicyItem> cmPolicys, HashMap<String, Integer> tempUids) {
        // Returns false and leaves all stored state alone when the list or the dependency is null.
        boolean ret = false;

        if ((cmPolicys != null) && (procDependency != null)) {
            // Reentrant when called from removeRule, which already holds this lock.
            synchronized (pkgUids) {
                boolean needsetPolicy = true;
                if (cmPolicyItems != null) {
                    // Skips the call only when an accepted list exists and both it and the new
                    // list are empty. A null stored list always forces a push, even of an empty
                    // list.
                    if ((cmPolicyItems.size() <= 0) && (cmPolicys.size() <= 0)) {
                        needsetPolicy = false;
                    }
                }

                if (needsetPolicy) {
                    if (ProcCloudDefine.DEBUG) {
                        dumpPolicies(cmPolicys, tempUids);
                    }

                    ret = procDependency.setCMPolicyItems(cmPolicys);

                    // On success, the stored list and map become copies of the accepted ones. On
                    // failure, both are reset, so isCtrlRuleClear reports false until a push
                    // succeeds.
                    if (ret) {
                        if (cmPolicyItems == null) {
                            cmPolicyItems = new ArrayList<CMPolicyItem>();
                        }

                        cmPolicyItems.clear();
                        cmPolicyItems.addAll(cmPolicys);

                        pkgUids.clear();
                        if (tempUids != null) {
                            pkgUids.putAll(tempUids);
                        }
                    } else {
                        cmPolicyItems = null;
                        pkgUids.clear();
                    }

                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud__auto", "sync ctrl rules, *AutoRule_UpdateToServer setCMPolicyItems return " + ret);
                    }
                } else {
                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud__auto", "sync ctrl rules, AutoRule_UpdateToServer, not need setPolicies");
                    }
                }
            }
        } else {
            if (ProcCloudDefine.DEBUG) {
                if (procDependency == null) {
                    Log.d("cm_power_cloud__auto",
                            "sync ctrl rules, AutoRule_UpdateToServer, error: miAutoProcDendency is null!!!");
                } else {
                    Log.d("cm_power_cloud__auto",
                            "sync ctrl rules, AutoRule_UpdateToServer, cmpolicys is null...");
                }
            }
        }

        return ret;
    }


    /**
     * Scans the map linearly and returns the first package whose uid matches, or null. If several
     * packages share a uid, which one wins depends on HashMap iteration order.
     */
    private String findPkgByUid(int uid, HashMap<String, Integer> uidPkgs) {
        String pkgName = null;

        if (uidPkgs != null) {
            for (final Map.Entry<String, Integer> entry : uidPkgs.entrySet()) {
                // Entries and values are checked for null before unboxing, so a null uid never
                // throws here.
                if (entry != null) {
                    String pkg = entry.getKey();
                    Integer id = entry.getValue();

                    if (id != null) {
                        if (uid == id) {
                            pkgName = pkg;
                            break;
                        }
                    }
                }
            }
        }

        return pkgName;
    }

    /**
     * Builds a readable text of each policy and logs it. The priority field is treated as the uid
     * and resolved to a package and app label; where that fails, an empty string is printed.
     */
    private String dumpPolicies(List<CMPolicyItem> cmPolicys, HashMap<String, Integer> tempUid) {
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud__auto",
                    "sync ctrl rules, *[setPolicies] start*****************************************");
        }

        String cmPolicysString = "\r\n[cmpolicy]\r\n";

        if (cmPolicys != null) {
            //dumps
            for (CMPolicyItem cmPolicyItem : cmPolicys) {
                if (cmPolicyItem != null) {
                    String item = "";

                    String pkg = findPkgByUid(cmPolicyItem.priority, tempUid);
                    String appname = getAppLabel(context, pkg);
                    item += "    " + "##" + "uid:" + cmPolicyItem.priority + ", pkg:" + ((pkg != null) ? pkg : "")
                            + ", app:" + ((appname != null) ? appname : "") + "\r\n";

                    if (cmPolicyItem.intData != null) {
                        // Each int in intData becomes one line of func, trigger and status labels
                        // taken from its bits. For example, 0x10003 gives "func:autostart;idle;
                        // trigger: status:bg;" followed by sys_intent.
                        for (Integer toint : cmPolicyItem.intData) {
                            if (toint != null) {
                                int value = toint;

                                item += "        " + "func:";

                                if ((value & 0x1) != 0) {
                                    item += "autostart;";
                                }
                                if ((value & 0x2) != 0) {
                                    item += "idle;";
                                }
                                if ((value & 0x4) != 0) {
                                    item += "alarm_rtc;";
                                }
                                if ((value & 0x8) != 0) {
                                    item += "network;";
                                }
                                if ((value & 0x10) != 0) {
                                    item += "gps;";
                                }
                                if ((value & 0x20) != 0) {
                                    item += "wakelock;";
                                }
                                if ((value & 0x40) != 0) {
                                    item += "wifiscan;";
                                }

                                item += " trigger:";
                                if ((value & 0x40000) != 0) {
                                    item += "s_on;";
                                }
                                if ((value & 0x80000) != 0) {
                                    item += "s_off;";
                                }

                                item += " status:";
                                if ((value & 0x10000) != 0) {
                                    item += "bg;";
                                }
                                if ((value & 0x20000) != 0) {
                                    item += "fg;";
                                }

                                // The sys_intent part appears only when bit 0x2 is set. It prints
                                // the indexes of the set bits in longData, using BitSet's "{a, b}"
                                // form.
                                if ((value & 0x2) != 0) {
                                    item += " sys_intent:";
                                    if (cmPolicyItem.longData != null) {
                                        BitSet bitSet = BitSet.valueOf(cmPolicyItem.longData);
                                        if (bitSet != null) {
                                            item += bitSet.toString();
                                        }
                                    }
                                }

                                item += "\r\n";
                            }
                        }
                    }

                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud__auto", "sync ctrl rules, *[item]" + item);
                    }

                    cmPolicysString += item;
                }
            }
        }

        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud__auto",
                    "sync ctrl rules, *[setPolicies] end*****************************************");
        }

        return cmPolicysString;
    }

    /**
     * Returns null when the package can't be found or the lookup throws, and the caller prints an
     * empty string in that case. A null context is not handled here.
     */
    private String getAppLabel(Context context, String pkgname) {
        String label = null;
        PackageManager mPackageManager = context.getPackageManager();
        // GET_META_DATA is requested only because getApplicationInfo needs flags; only the label
        // is read from the result.
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(pkgname,
                    PackageManager.GET_META_DATA);
            label = mPackageManager.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }


    //清除进程
    private void cleanProcesses(List<ProcessModel> killModels, IAutoRule.IAutoRuleUpdateCallBack callback) {
        // The loop runs only when there are models to kill and a context exists. Each model
        // reports its result through onCleanProcess, and the result is false when there is no
        // dependency.
        if (killModels != null && (killModels.size() > 0)) {
            if (context != null) {
                for (ProcessModel model : killModels) {
                    if (model != null && (TextUtils.isEmpty(model.getPkgName()) == false)) {
                        boolean ret = false;
                        if (procDependency != null) {
                            ret = procDependency.cleanProcess(model);
                        }

                        if (callback != null) {
                            callback.onCleanProcess(model, ret);
                        }

                        // The clean strategy here only chooses the log text; the actual kill is
                        // left to procDependency.cleanProcess.
                        if (2 == model.getCleanStrategy()) {
                            if (ProcCloudDefine.DEBUG) {
                                Log.d("cm_power_cloud__auto",
                                        "sync ctrl rules, AutoRule_Process, fstop:" + model.getPkgName() + ", return:" + ret);
                            }
                        } else if (1 == model.getCleanStrategy()) {
                            if (ProcCloudDefine.DEBUG) {
                                Log.d("cm_power_cloud__auto",
                                        "sync ctrl rules, AutoRule_Process, kb:" + model.getPkgName());
                            }
                        }
                    }
                }
            }
        }

        // Runs even when the list is empty or the context is null, so the dependency always learns
        // that a cleanup pass ended.
        if (procDependency != null) {
            procDependency.onCleanFinish(killModels);
        }
    }
}
