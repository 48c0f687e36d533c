/*
 * Suggests keeping a process by raising the result to level 2 with an AppTag of kind 1. This
 * happens when one of its packages has a ProcessConfig value of 1, or when its name contains one
 * of a few fixed keywords. The matched field is never touched here, so it keeps the seed's value.
 */
package com.special.wifi.common.process.rule;

import android.content.Context;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.wifi.common.boost.scan.AppTag;
import com.special.wifi.common.process.clean.ProcessConfig;

import java.util.Locale;

public class AdviceKeepCheck extends ProcessRule {
    private String[] keywords = {
            "contact", "clock", "weather"
    };

    public AdviceKeepCheck(Context context) {
        super(context);
    }

    @Override
    public RuleResult check(RunningAppProcessInfo newProcess, RuleResult seedResult) {
        RuleResult result = new RuleResult(seedResult);
        if (newProcess.pkgList == null) {
            return result;
        }

        for (String pkgName : newProcess.pkgList) {
            // check prior list
            if (ProcessConfig.getInstance().getProcessValue(pkgName) == 1) {
                result.level = 2;
                result.tag = new AppTag();
                result.tag.packageName = "AdviceKeep";
                result.tag.kind = 1;
                break;
            }

            // check keywords
            String processName = pkgName.toLowerCase(Locale.US);
            for (String key : this.keywords) {
                if (processName.contains(key)) {
                    result.level = 2;
                    result.tag = new AppTag();
                    result.tag.packageName = "AdviceKeep";
                    result.tag.kind = 1;
                    return result;
                }
            }
        }

        return result;
    }
}
