/*
 * Tags a process as "LastApp" if any of three tests holds: a ProcessConfig value of 3 for one of
 * its packages, an importance of exactly 100, or an oom_adj of 7 or 2 read by pid. The tests run
 * in that order, and each later test, including the oom_adj read, runs only when the earlier ones
 * have failed.
 */
package com.special.wifi.common.process.rule;

import android.content.Context;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.wifi.common.boost.scan.AppTag;
import com.special.wifi.common.process.clean.ProcessConfig;
import com.special.wifi.common.process2.ProcessInfo;

public class LauncherInfo extends ProcessRule {
    public LauncherInfo(Context context) {
        super(context);
    }

    @Override
    public RuleResult check(RunningAppProcessInfo newProcess, RuleResult seedResult) {
        RuleResult result = new RuleResult(seedResult);
        if (newProcess.pkgList == null) {
            return result;
        }

        boolean isLastApp = false;
        for (String pkgName : newProcess.pkgList) {
            if (ProcessConfig.getInstance().getProcessValue(pkgName) == 3) {
                isLastApp = true;
                break;
            }
        }

        if (!isLastApp) {
            isLastApp = newProcess.importance == 100;
        }

        if (!isLastApp) {
            isLastApp = isImportantState(ProcessInfo.readOomAdj(newProcess.pid));
        }

        if (isLastApp) {
            // Only a level of 0 is lifted to 1, so a higher level from the seed is kept. The tag
            // is replaced on every match, and matched is left as it was seeded.
            if (result.level == 0) {
                result.level = 1;
            }
            result.tag = new AppTag();
            result.tag.kind = 1;
            result.tag.packageName = "LastApp";
        }
        return result;
    }

    private boolean isImportantState(int oomAdj) {
        // oom_adj values 7 and 2 mark a process that is kept as a recently used app
        return (oomAdj == 7) || (oomAdj == 2);
    }
}
