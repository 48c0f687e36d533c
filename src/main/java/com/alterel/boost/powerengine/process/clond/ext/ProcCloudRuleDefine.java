package com.alterel.boost.powerengine.process.clond.ext;

import java.util.ArrayList;
import java.util.List;

/**
 * The local rule engine's types. A cloud rule (CmPackageRule) holds rule groups; a group matches
 * when each of its items matches, an item naming what is looked at ("o"), how it is compared
 * ("c": =, !=, >, >=, <, <=) with what value ("e"), and for control items the kinds ("s") and
 * the action ("t").
 */
public class ProcCloudRuleDefine {

    public static class RuleItem {
        public String mstrOperand;
        public String mstrComparator = "=";
        public String mstrExpected;
        public String mstrParam;
        public String mstrAction;
    }

    public static class RuleGroup {
        /** what the cloud gives as the reason when this group matches */
        public String mstrReason;
        public final List<RuleItem> mlistItems = new ArrayList<RuleItem>();
    }

    /**
     * What running a rule gave for one package.
     */
    public static class RuleResult {
        public String mstrPkgNameMd5;
        /** 1 keep, 2 and 3 clean, 4 clean unless protected, 5 control */
        public int mnPCode;
        public int mnAppType;
        public boolean mbRuleValid;
        public boolean mbResult;
        public boolean mbProtect;
        /** the reason of the process group that matched */
        public String mCloudReason;
        /** the control groups that matched */
        public final List<RuleGroup> mlistCtrlRuleGroups = new ArrayList<RuleGroup>();
    }

    /**
     * Looks at one thing of the phone or a package.
     */
    public interface IProcCloudRuleDetector {
        /** whether this detector looks at what the operand names */
        boolean accept(String operand);

        boolean isMatch(String pkgNameMd5, RuleItem item);
    }

    /**
     * Keeps a package alive whatever the cloud said.
     */
    public interface IAppProtector {
        boolean isProtect(RuleResult result);
    }
}
