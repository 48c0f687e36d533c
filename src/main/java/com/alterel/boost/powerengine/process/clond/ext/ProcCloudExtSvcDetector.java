/*
 * Answers "c_sv" by counting the running services whose component package hashes, through Md5Util,
 * to the rule's md5. It compares that count with the item.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import android.app.ActivityManager;

import com.alterel.utilext.Md5Util;

import java.util.List;

/**
 * Operand "c_sv": how many of the package's services run.
 */
public class ProcCloudExtSvcDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {
    private final List<ActivityManager.RunningServiceInfo> services;

    public ProcCloudExtSvcDetector(List<ActivityManager.RunningServiceInfo> services) {
        this.services = services;
    }

    @Override
    public boolean accept(String operand) {
        return "c_sv".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        int count = 0;
        if (services != null) {
            for (ActivityManager.RunningServiceInfo svc : services) {
                // Each matching service adds one, so three services of one package give 3. A null
                // list gives 0, which an item "> 0" rejects.
                if (svc != null && svc.service != null
                        && pkgNameMd5 != null && pkgNameMd5.equals(Md5Util.getStringMd5(svc.service.getPackageName()))) {
                    count++;
                }
            }
        }
        return ProcCloudRuleUtil.compare(count, item);
    }
}
