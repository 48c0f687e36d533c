/*
 * Answers "c_sdk" by comparing the device's API level with the item, so an item with comparator
 * ">=" and expected "26" matches on API 26 and newer.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import android.os.Build;

/**
 * Operand "c_sdk": the Android API level.
 */
public class ProcCloudSysVerDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {

    @Override
    public boolean accept(String operand) {
        return "c_sdk".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        return ProcCloudRuleUtil.compare(Build.VERSION.SDK_INT, item);
    }
}
