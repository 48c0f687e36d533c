/*
 * Decides whether a package evaluated by a cloud rule is kept alive. It maps the rule's package
 * md5 back to a package name through md5ToPkg. While music is active it keeps the package named
 * audioPkgName. Otherwise it keeps an app whose last open time lies within protectTimeMs of now.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import com.alterel.utilext.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the app that plays music, and an app opened within the protect time.
 */
public class AudioAppProtector implements ProcCloudRuleDefine.IAppProtector {
    private final Map<String, AppInfo> appInfos;
    private final HashMap<String, String> md5ToPkg;
    private final String audioPkgName;
    private final boolean musicActive;
    private final long protectTimeMs;

    public AudioAppProtector(Map<String, AppInfo> appInfos, HashMap<String, String> md5ToPkg,
                             String audioPkgName, boolean musicActive, long protectTimeMs) {
        this.appInfos = appInfos;
        this.md5ToPkg = md5ToPkg;
        this.audioPkgName = audioPkgName;
        this.musicActive = musicActive;
        this.protectTimeMs = protectTimeMs;
    }

    @Override
    public boolean isProtect(ProcCloudRuleDefine.RuleResult result) {
        if (result == null || md5ToPkg == null) {
            return false;
        }
        String pkg = md5ToPkg.get(result.mstrPkgNameMd5);
        if (pkg == null) {
            return false;
        }
        if (musicActive && pkg.equals(audioPkgName)) {
            return true;
        }
        AppInfo info = appInfos == null ? null : appInfos.get(pkg);
        // The comparison is strict: with protectTimeMs 60000, an app opened 30000 ms ago is kept
        // and one opened exactly 60000 ms ago is not. A protect time of zero or less, or an
        // unknown open time, turns this branch off.
        return protectTimeMs > 0 && info != null && info.getLastOpenTime() > 0
                && System.currentTimeMillis() - info.getLastOpenTime() < protectTimeMs;
    }
}
