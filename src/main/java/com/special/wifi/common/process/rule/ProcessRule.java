package com.special.wifi.common.process.rule;

import android.content.Context;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.wifi.common.boost.scan.AppTag;

public abstract class ProcessRule {
    Context context = null;

    public ProcessRule(Context context) {
        this.context = context;
    }

    /**
     * Returns the result of a specified rule
     * 
     * @param newProcess A process to be examined
     * @param seedResult The result of the previous rule
     * @return The result of the specified rule
     */
    abstract public RuleResult check(RunningAppProcessInfo newProcess, RuleResult seedResult);

    public static class RuleResult {
        /** a object that bears the details of the result */
        public AppTag tag;
        /** the suggestion level of the result */
        public int level;
        /** whether the process is matched to the rule */
        public int matched;

        public RuleResult() {}

        /**
         * Copies level and matched only; tag stays null, so a rule that does not match returns no
         * tag even when the seed had one.
         */
        public RuleResult(RuleResult result) {
            this.level = result.level;
            this.matched = result.matched;
        }
    }
}
