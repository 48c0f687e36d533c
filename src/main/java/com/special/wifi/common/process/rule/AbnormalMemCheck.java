/*
 * Marks a running process as matched when any package it hosts appears in the entry list of
 * ScanExceptionCache, which is read once when the rule is built. A match sets level 0, matched 1
 * and an AppTag of kind 1. Otherwise the copy of the seed result comes back unchanged, and that
 * copy has no tag because the RuleResult copy constructor does not copy it.
 */
package com.special.wifi.common.process.rule;

import android.content.Context;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.wifi.common.boost.scan.AppTag;
import com.special.wifi.common.cache.ScanExceptionCache;

import java.util.List;

public class AbnormalMemCheck extends ProcessRule {
    private List<ScanExceptionCache.ExceptionEntry> whitelist = null;

    public AbnormalMemCheck(Context context) {
        super(context);
        this.whitelist = ScanExceptionCache.getInstance().getEntries();
    }

    @Override
    public RuleResult check(RunningAppProcessInfo newProcess, RuleResult seedResult) {
        RuleResult result = new RuleResult(seedResult);
        if (newProcess.pkgList == null) {
            return result;
        }

        boolean isAbnormal = false;
        for (String pkgName : newProcess.pkgList) {
            if ((this.whitelist == null) || (this.whitelist.size() <= 0)) {
                continue;
            }

            for (ScanExceptionCache.ExceptionEntry node : this.whitelist) {
                // Comparison is exact and case-sensitive against each entry's text, and the first
                // hit ends both loops, so the tag is built at most once.
                if (pkgName.equals(node.text)) {
                    isAbnormal = true;
                    break;
                }
            }

            if (isAbnormal) {
                result.level = 0;
                result.matched = 1;
                result.tag = new AppTag();
                result.tag.packageName = "AbnormalMem";
                result.tag.kind = 1;
                break;
            }
        }

        return result;
    }
}
