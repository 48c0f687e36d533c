/*
 * Answers "c_dw" from the package's entry in the shared cloud query data, passing 1 or 0 to
 * ProcCloudRuleUtil.compare, so an item "= 1" matches white-listed packages.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.InnerCloudQueryData;

import java.util.HashMap;

/**
 * Operand "c_dw": whether the package is on the local white list.
 */
public class ProcCloudDynamicWhiteDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {
    private final HashMap<String, InnerCloudQueryData> data;

    public ProcCloudDynamicWhiteDetector(HashMap<String, InnerCloudQueryData> data) {
        this.data = data;
    }

    @Override
    public boolean accept(String operand) {
        return "c_dw".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        InnerCloudQueryData entry = data == null ? null : data.get(pkgNameMd5);
        // Only a positive ignore mark counts as white; a missing entry or model counts as 0 rather
        // than failing.
        boolean white = entry != null && entry.mModel != null && entry.mModel.getIgnoreMark() > 0;
        return ProcCloudRuleUtil.compare(white ? 1 : 0, item);
    }
}
