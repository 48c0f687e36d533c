/*
 * Answers "c_lu" by mapping the rule's md5 back to a package name and reading its last open time
 * from the app info map. It compares the whole seconds elapsed since then with the item.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import com.alterel.utilext.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Operand "c_lu": seconds since the package was last opened.
 */
public class ProcCloudExtLastUseTimeDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {
    private final Map<String, AppInfo> appInfos;
    private final HashMap<String, String> md5ToPkg;

    public ProcCloudExtLastUseTimeDetector(Map<String, AppInfo> appInfos, HashMap<String, String> md5ToPkg) {
        this.appInfos = appInfos;
        this.md5ToPkg = md5ToPkg;
    }

    @Override
    public boolean accept(String operand) {
        return "c_lu".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        // seconds since the package was last opened; -1 when not known
        String pkg = md5ToPkg == null ? null : md5ToPkg.get(pkgNameMd5);
        AppInfo info = pkg == null || appInfos == null ? null : appInfos.get(pkg);
        // Integer division truncates, so an app opened 90500 ms ago gives 90. An unknown package
        // or a non-positive open time gives -1, which also satisfies "<" items such as "< 600".
        long seconds = info == null || info.getLastOpenTime() <= 0 ? -1
                : (System.currentTimeMillis() - info.getLastOpenTime()) / 1000;
        return ProcCloudRuleUtil.compare(seconds, item);
    }
}
