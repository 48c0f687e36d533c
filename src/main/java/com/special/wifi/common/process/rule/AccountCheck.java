/*
 * Flags a process as matched when ProtectedAppChecker returns 0 for any of its packages, setting
 * level 0, matched 1 and an AppTag of kind 0. The checker is created once per rule instance and
 * reused for every check call.
 */
package com.special.wifi.common.process.rule;

import android.content.Context;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.wifi.common.boost.scan.AppTag;
import com.special.wifi.common.process.clean.ProtectedAppChecker;

public class AccountCheck extends ProcessRule {
    private ProtectedAppChecker checker = null;

    public AccountCheck(Context context) {
        super(context);
        this.checker = new ProtectedAppChecker(context);
    }

    @Override
    public RuleResult check(RunningAppProcessInfo newProcess, RuleResult seedResult) {
        RuleResult result = new RuleResult(seedResult);
        if (newProcess.pkgList == null) {
            return result;
        }

        boolean isAccount = false;
        for (String pkgName : newProcess.pkgList) {
            // Only a return value of 0 counts, and the scan stops at the first such package.
            if (this.checker.checkPackage(pkgName) == 0) {
                isAccount = true;
                break;
            }
        }

        if (isAccount) {
            result.level = 0;
            result.matched = 1;
            result.tag = new AppTag();
            result.tag.packageName = "Accout";
            result.tag.kind = 0;
        }
        return result;
    }
}
