/*
 * Matches a process when its package list contains either of two fixed package names, giving level
 * 1, matched 1 and a "SpecialApp" tag of kind 1. The search is done in a helper that stops at the
 * first equal name.
 */
package com.special.wifi.common.process.rule;

import android.content.Context;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.wifi.common.boost.scan.AppTag;

public class SpecialAppCheck extends ProcessRule {
    private final String[] specialPackages = {
            "com.tencent.mm", "com.tencent.mobileqq"
    };

    public SpecialAppCheck(Context context) {
        super(context);
    }

    @Override
    public RuleResult check(RunningAppProcessInfo newProcess, RuleResult seedResult) {
        RuleResult result = new RuleResult(seedResult);
        if (newProcess.pkgList == null) {
            return result;
        }

        boolean isContained = containsSpecialApp(newProcess);
        if (isContained) {
            result.level = 1;
            result.matched = 1;
            result.tag = new AppTag();
            result.tag.packageName = "SpecialApp";
            result.tag.kind = 1;
        }
        return result;
    }

    /**
     * Relies on check having already rejected a null pkgList. The inner break leaves only one
     * loop, so the flag test after it is what stops the outer loop too.
     */
    private boolean containsSpecialApp(RunningAppProcessInfo newProcess) {
        boolean isContained = false;
        for (String specialPkg : specialPackages) {
            for (String pkgName : newProcess.pkgList) {
                if (specialPkg.equals(pkgName)) {
                    isContained = true;
                    break;
                }
            }

            if (isContained) {
                break;
            }
        }
        return isContained;
    }
}
