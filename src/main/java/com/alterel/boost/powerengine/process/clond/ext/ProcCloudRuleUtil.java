/*
 * Evaluates parsed rule groups against detectors. matchRuleGroupList walks the groups, and
 * matchGroup needs every item of a group to be matched by a detector that accepts its operand.
 * Each detector turns its measurement into a number that compare checks against the item. Results
 * go into the shared RuleResult, and isProtectAfterCloudRule then lets protectors keep a package.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import java.util.List;

/**
 * Runs rule groups against the detectors.
 */
public class ProcCloudRuleUtil {

    /**
     * Whether a group matches (each of its items matches by the detector that looks at its
     * operand). For control groups every matching group is kept in the result; process groups stop
     * at the first match.
     */
    public static boolean matchRuleGroupList(List<ProcCloudRuleDefine.IProcCloudRuleDetector> detectors,
                                             List<ProcCloudRuleDefine.RuleGroup> groups,
                                             ProcCloudRuleDefine.RuleResult result, boolean ctrlGroups) {
        if (detectors == null || groups == null || result == null) {
            return false;
        }
        boolean matched = false;
        for (ProcCloudRuleDefine.RuleGroup group : groups) {
            if (matchGroup(detectors, group, result.mstrPkgNameMd5)) {
                matched = true;
                if (!ctrlGroups) {
                    // For process groups only the first matching group's reason is stored, so the
                    // order of the groups decides the reason.
                    result.mCloudReason = group.mstrReason;
                    break;
                }
                // Every control group is checked, and each match is appended to the result's list,
                // which is not cleared here.
                result.mlistCtrlRuleGroups.add(group);
            }
        }
        return matched;
    }

    private static boolean matchGroup(List<ProcCloudRuleDefine.IProcCloudRuleDetector> detectors,
                                      ProcCloudRuleDefine.RuleGroup group, String pkgMd5) {
        if (group == null || group.mlistItems.isEmpty()) {
            return false;
        }
        for (ProcCloudRuleDefine.RuleItem item : group.mlistItems) {
            ProcCloudRuleDefine.IProcCloudRuleDetector detector = null;
            // The first detector, in list order, that accepts the operand decides the item. An
            // operand no detector accepts fails the item, and with it the whole group.
            for (ProcCloudRuleDefine.IProcCloudRuleDetector d : detectors) {
                if (d.accept(item.mstrOperand)) {
                    detector = d;
                    break;
                }
            }
            if (detector == null || !detector.isMatch(pkgMd5, item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether some protector keeps the package.
     */
    public static boolean isProtectAfterCloudRule(List<ProcCloudRuleDefine.IAppProtector> protectors,
                                                  ProcCloudRuleDefine.RuleResult result) {
        if (protectors == null) {
            return false;
        }
        for (ProcCloudRuleDefine.IAppProtector protector : protectors) {
            if (protector.isProtect(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares a measured number with the item's expected one.
     */
    public static boolean compare(long actual, ProcCloudRuleDefine.RuleItem item) {
        long expected;
        try {
            // A null expected value counts as 0 and surrounding spaces are dropped. A non-numeric
            // value such as "abc" fails the item whatever the comparator.
            expected = Long.parseLong(item.mstrExpected == null ? "0" : item.mstrExpected.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        String c = item.mstrComparator == null ? "=" : item.mstrComparator;
        switch (c) {
            case "!=":
                return actual != expected;
            case ">":
                return actual > expected;
            case ">=":
                return actual >= expected;
            case "<":
                return actual < expected;
            case "<=":
                return actual <= expected;
            // Any unknown comparator, "==" included, falls back to equality: actual 3 with "=="
            // and expected "3" gives true.
            default:
                return actual == expected;
        }
    }
}
