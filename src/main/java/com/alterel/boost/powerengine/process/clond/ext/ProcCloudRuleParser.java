/*
 * Turns one cloud package rule's JSON into public fields that rule matching reads: the package
 * md5, the process code, the app type, and two lists of rule groups. The process groups and the
 * control groups are both built by the same groups method. Validity is set last, from the md5 and
 * the process code.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import com.alterel.sdk.cmpowercloudsdkjar.model.CmPackageRule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a cloud rule: "m" the md5 of the package, "p" the process code, "t" the app type, "g"
 * the process rule groups and "e" the control rule groups (each group {"c": its reason, "r":
 * [items]}).
 */
public class ProcCloudRuleParser {
    public String mstrPkgNameMd5;
    public int mnPCode;
    public int mnAppType;
    public boolean mbRuleValid;
    /**
     * Both lists start empty, so a parser built from a null rule or null JSON still has non-null
     * lists, with mbRuleValid false.
     */
    public List<ProcCloudRuleDefine.RuleGroup> mlistProcessRuleGroups = new ArrayList<ProcCloudRuleDefine.RuleGroup>();
    public List<ProcCloudRuleDefine.RuleGroup> mlistCtrlRuleGroups = new ArrayList<ProcCloudRuleDefine.RuleGroup>();

    public ProcCloudRuleParser(CmPackageRule rule) {
        this(rule == null ? null : rule.getInnerJSONObject());
    }

    public ProcCloudRuleParser(JSONObject json) {
        if (json == null) {
            return;
        }
        mstrPkgNameMd5 = json.optString("m", null);
        mnPCode = json.optInt("p", 0);
        mnAppType = json.optInt("t", 0);
        mlistProcessRuleGroups = groups(json.optJSONArray("g"));
        mlistCtrlRuleGroups = groups(json.optJSONArray("e"));
        // A rule is valid only with a non-empty md5 and a process code above zero; a missing "p"
        // reads as 0 and makes it invalid.
        mbRuleValid = mstrPkgNameMd5 != null && !mstrPkgNameMd5.isEmpty() && mnPCode > 0;
    }

    static List<ProcCloudRuleDefine.RuleGroup> groups(JSONArray array) {
        List<ProcCloudRuleDefine.RuleGroup> groups = new ArrayList<ProcCloudRuleDefine.RuleGroup>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject group = array.optJSONObject(i);
            JSONArray items = group == null ? null : group.optJSONArray("r");
            // A group that is not an object, or has no "r" array, is dropped. A group whose "r" is
            // empty is kept, but matchGroup never matches it.
            if (items == null) {
                continue;
            }
            ProcCloudRuleDefine.RuleGroup ruleGroup = new ProcCloudRuleDefine.RuleGroup();
            ruleGroup.mstrReason = group.optString("c", null);
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.optJSONObject(j);
                if (item == null) {
                    continue;
                }
                ProcCloudRuleDefine.RuleItem ruleItem = new ProcCloudRuleDefine.RuleItem();
                ruleItem.mstrOperand = item.optString("o", null);
                // A missing comparator becomes "=", the same default that compare uses for a null
                // one.
                ruleItem.mstrComparator = item.optString("c", "=");
                ruleItem.mstrExpected = item.optString("e", null);
                ruleItem.mstrParam = item.optString("s", null);
                ruleItem.mstrAction = item.optString("t", null);
                ruleGroup.mlistItems.add(ruleItem);
            }
            groups.add(ruleGroup);
        }
        return groups;
    }
}
