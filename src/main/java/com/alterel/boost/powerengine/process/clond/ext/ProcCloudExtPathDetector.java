package com.alterel.boost.powerengine.process.clond.ext;

import android.os.Environment;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.InnerCloudQueryData;

import java.io.File;
import java.util.HashMap;

/**
 * Operand "c_pt": whether a path ("s") exists on the storage.
 */
public class ProcCloudExtPathDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {
    private final HashMap<String, InnerCloudQueryData> data;

    public ProcCloudExtPathDetector(HashMap<String, InnerCloudQueryData> data) {
        this.data = data;
    }

    @Override
    public boolean accept(String operand) {
        return "c_pt".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        // "s" names a path on the storage root; 1 when it exists (for a package the scan knows)
        if (data == null || !data.containsKey(pkgNameMd5) || item.mstrParam == null) {
            return false;
        }
        File file = new File(Environment.getExternalStorageDirectory(), item.mstrParam);
        return ProcCloudRuleUtil.compare(file.exists() ? 1 : 0, item);
    }
}
