/*
 * Answers "c_pr" by counting the running processes that list the package and whose process name
 * ends with the item's parameter. It then compares that count with the item's expected value.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.utilext.Md5Util;

import java.util.List;

/**
 * Operand "c_pr": how many of the package's processes run.
 */
public class ProcCloudExtProcDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {
    private final List<RunningAppProcessInfo> processes;

    public ProcCloudExtProcDetector(List<RunningAppProcessInfo> processes) {
        this.processes = processes;
    }

    @Override
    public boolean accept(String operand) {
        return "c_pr".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        // the number of the package's running processes whose name ends with "s" (all when none)
        int count = 0;
        if (processes != null) {
            for (RunningAppProcessInfo proc : processes) {
                // Entries without a package list or a process name are skipped, not counted.
                if (proc == null || proc.pkgList == null || proc.processName == null) {
                    continue;
                }
                for (String pkg : proc.pkgList) {
                    // With parameter ":push", a process named "com.app:push" counts and "com.app"
                    // does not; a null parameter lets every process of the package count.
                    if (pkgNameMd5 != null && pkgNameMd5.equals(Md5Util.getStringMd5(pkg))
                            && (item.mstrParam == null || proc.processName.endsWith(item.mstrParam))) {
                        count++;
                        // The break makes each process count at most once, even if its package
                        // list names the package twice.
                        break;
                    }
                }
            }
        }
        return ProcCloudRuleUtil.compare(count, item);
    }
}
