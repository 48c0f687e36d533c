package com.alterel.boost.powerengine.process.clond.ext;

/**
 * Operand "c_nt": the number of notifications the package shows.
 */
public class ProcCloudExtNotiDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {

    @Override
    public boolean accept(String operand) {
        return "c_nt".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        // the notifications of other apps cannot be read without the listener permission: none
        return ProcCloudRuleUtil.compare(0, item);
    }
}
