package com.alterel.boost.powerengine.process.ctrlrule;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.boost.powerengine.deps.IProcessHelper;
import com.alterel.boost.powerengine.process.ProcScanUtil;
import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudRuleDefine;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudRuleParser;
import com.special.utils.checksum.Crc32Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns matched control groups into the control rules a model carries: the cloud's rules for the
 * package, or the black-box rules the host gives for packages the cloud has none for.
 */
public class CtrlRuleUpdate {
    /** protect tag of rules set in automatic processing */
    public static final int PROTECT_TAG_AUTO = 1;

    private final IProcessHelper processHelper;
    private final boolean autoProcess;
    private List<ProcCloudRuleDefine.RuleGroup> blackBoxGroups;

    public CtrlRuleUpdate(Context context, IProcessHelper processHelper, boolean autoProcess) {
        this.processHelper = processHelper;
        this.autoProcess = autoProcess;
    }

    /**
     * Sets the model's control rules from the matched groups; false when none applies (no group,
     * or the app's uid is below the lowest one controlled).
     */
    public boolean updateCtrlRules(ProcessModel model, List<ProcCloudRuleDefine.RuleGroup> groups) {
        if (model == null || groups == null || groups.isEmpty() || model.getUid() < minUid()) {
            return false;
        }
        CtrlRuleDefine.PkgCtrlRuleData data = new CtrlRuleDefine.PkgCtrlRuleData(model.getPkgName(),
                model.getUid(), autoProcess ? PROTECT_TAG_AUTO : 0, toCtrlGroups(groups));
        if (!data.containCtrlSign()) {
            return false;
        }
        model.setPkgCtrlRule(data);
        return true;
    }

    /**
     * Gives a model the black-box rules, unless its package or kind is filtered out.
     */
    public boolean updateBlockboxCtrlRules(ProcessModel model) {
        if (model == null || processHelper == null || TextUtils.isEmpty(model.getPkgName())) {
            return false;
        }
        List<Long> crcFilters = processHelper.getBlackBoxCtrlRuleFilterPkgCrcList();
        if (crcFilters != null && crcFilters.contains(Crc32Utils.hashString(model.getPkgName()))) {
            return false;
        }
        if (ProcScanUtil.isFilter(model.getPkgName(), processHelper.getBlackBoxCtrlRuleFilterTypeList(),
                model.type, model.getAppFlags(), model.mIsHide, model.mbSystemSignaturesApp)) {
            return false;
        }
        return updateCtrlRules(model, blackBoxGroups());
    }

    private synchronized List<ProcCloudRuleDefine.RuleGroup> blackBoxGroups() {
        if (blackBoxGroups == null) {
            blackBoxGroups = new ArrayList<ProcCloudRuleDefine.RuleGroup>();
            String[] jsons = processHelper.getBlackBoxCtrlRuleJsons();
            if (jsons != null) {
                for (String json : jsons) {
                    try {
                        blackBoxGroups.addAll(new ProcCloudRuleParser(new JSONObject(json)).mlistCtrlRuleGroups);
                    } catch (Exception e) {
                        // an unreadable rule adds nothing
                    }
                }
            }
        }
        return blackBoxGroups;
    }

    private int minUid() {
        return processHelper == null ? 10000 : processHelper.getCtrlRuleMinUid();
    }

    /**
     * A control group: its "c_sc" items give the scenes ("s", a scene number) and each "c_tp" item
     * the kinds it controls ("s", codes joined by ';', then for system broadcasts '|' and the
     * broadcast bits), the action ("t") and the app condition ("e").
     */
    static List<CtrlRuleDefine.CtrlRuleGroup> toCtrlGroups(List<ProcCloudRuleDefine.RuleGroup> groups) {
        List<CtrlRuleDefine.CtrlRuleGroup> result = new ArrayList<CtrlRuleDefine.CtrlRuleGroup>();
        for (ProcCloudRuleDefine.RuleGroup group : groups) {
            List<CtrlRuleDefine.CtrlScence> scenes = new ArrayList<CtrlRuleDefine.CtrlScence>();
            for (ProcCloudRuleDefine.RuleItem item : group.mlistItems) {
                if ("c_sc".equals(item.mstrOperand)) {
                    scenes.add(new CtrlRuleDefine.CtrlScence(toInt(item.mstrParam)));
                }
            }
            CtrlRuleDefine.CtrlRuleGroup ctrlGroup = new CtrlRuleDefine.CtrlRuleGroup();
            for (ProcCloudRuleDefine.RuleItem item : group.mlistItems) {
                if (!"c_tp".equals(item.mstrOperand) || item.mstrParam == null) {
                    continue;
                }
                String[] parts = item.mstrParam.split("\\|", 2);
                for (String code : parts[0].split(";")) {
                    CtrlRuleDefine.CtrlRuleItem rule = new CtrlRuleDefine.CtrlRuleItem();
                    rule.mType = CtrlRuleDefine.CTRL_RULE_TYPE.fromCode(code.trim());
                    rule.mlistCtrlScence.addAll(scenes);
                    rule.mnCtrlAppCondition = toInt(item.mstrExpected);
                    rule.mstrAction = item.mstrAction;
                    if (parts.length > 1) {
                        rule.mBitSetCtrlSysActions.or(CtrlRuleSysActionBitParser.parse(parts[1]));
                    }
                    ctrlGroup.addRule(rule);
                }
            }
            if (!ctrlGroup.isEmpty()) {
                result.add(ctrlGroup);
            }
        }
        return result;
    }

    private static int toInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
