package com.alterel.boost.powerengine.process.clond.ext;

/**
 * Operands "c_sc" and "c_tp": the scene and the kinds of a control group.
 */
public class ProcCloudExtCtrlDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {

    @Override
    public boolean accept(String operand) {
        return "c_sc".equals(operand) || "c_tp".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        // control items define the control (scene, kinds) and hold for every package
        return true;
    }
}
