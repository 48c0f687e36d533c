package com.special.wifi.common.scan.boost.scan.rule;

import android.content.Context;
import android.os.Process;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.wifi.common.boost.scan.AppTag;
import com.special.wifi.common.process.rule.ProcessRule;

/**
 * The first rule of every scan: processes running under a system uid (below the first
 * application uid) are never cleaned, so they get level 2, which the scanner treats as ignored.
 * Every other process starts at level 0, to be cleaned.
 */
public class DefaultRuleCheck extends ProcessRule {

    public DefaultRuleCheck(Context context) {
        super(context);
    }

    @Override
    public RuleResult check(RunningAppProcessInfo newProcess, RuleResult seedResult) {
        RuleResult result = new RuleResult(seedResult);
        if (newProcess.uid < Process.FIRST_APPLICATION_UID) {
            result.level = 2;
            result.tag = new AppTag();
            result.tag.packageName = "DefNotClean";
            result.tag.kind = 1;
        }
        return result;
    }
}
