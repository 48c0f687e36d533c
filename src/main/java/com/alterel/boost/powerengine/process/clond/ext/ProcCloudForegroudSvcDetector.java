/*
 * Answers "c_fs" from the shared cloud query data: 1 when the package's model reports a foreground
 * service, else 0, compared with the item by ProcCloudRuleUtil.compare.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.InnerCloudQueryData;

import java.util.HashMap;

/**
 * Operand "c_fs": whether the package runs a foreground service.
 */
public class ProcCloudForegroudSvcDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {
    private final HashMap<String, InnerCloudQueryData> data;

    public ProcCloudForegroudSvcDetector(HashMap<String, InnerCloudQueryData> data) {
        this.data = data;
    }

    @Override
    public boolean accept(String operand) {
        return "c_fs".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        InnerCloudQueryData entry = data == null ? null : data.get(pkgNameMd5);
        // A package absent from the data, or without a model, counts as having no foreground
        // service, so "= 0" items match it.
        boolean foreground = entry != null && entry.mModel != null && entry.mModel.isExistForcegroundService();
        return ProcCloudRuleUtil.compare(foreground ? 1 : 0, item);
    }
}
