/*
 * Answers "c_dl" by asking DownloadScanUtil for the packages downloading now. It compares 1 or 0
 * with the item, depending on whether one of those names hashes to the rule's md5.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import com.alterel.utilext.DownloadScanUtil;
import com.alterel.utilext.Md5Util;

import java.util.List;

/**
 * Operand "c_dl": whether the package downloads now.
 */
public class ProcCloudExtDownloadDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {
    private final DownloadScanUtil downloads;

    public ProcCloudExtDownloadDetector(DownloadScanUtil downloads) {
        this.downloads = downloads;
    }

    @Override
    public boolean accept(String operand) {
        return "c_dl".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        boolean downloading = false;
        // The list is fetched again on every call, and names are hashed one by one until a match.
        // A null util or list counts as not downloading.
        List<String> pkgs = downloads == null ? null : downloads.getDownloadingPkgNames();
        if (pkgs != null) {
            for (String pkg : pkgs) {
                if (pkgNameMd5 != null && pkgNameMd5.equals(Md5Util.getStringMd5(pkg))) {
                    downloading = true;
                    break;
                }
            }
        }
        return ProcCloudRuleUtil.compare(downloading ? 1 : 0, item);
    }
}
