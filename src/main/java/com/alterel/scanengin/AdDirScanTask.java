/*
 * Checks every ad-folder rule from the clean engine under every mounted storage root. It sizes
 * each existing folder and reports it with a running total. The listener gets START with rules ×
 * roots as the step count, then SCAN_PATH for each candidate and FOUND for each reported folder.
 * FINISH comes from a finally block, so it is sent even when the scan stops early or throws.
 */
package com.alterel.scanengin;

import android.content.Context;

import com.alterel.junk.scan.item.AdDirItem;
import com.alterel.keniu.security.core.CleanerEngine;
import com.alterel.storage.StorageList;
import com.alterel.util.SizeCalculator;

import java.io.File;
import java.util.List;

/**
 * Finds the folders ads fill (the rule data's ad folders) on each storage root.
 */
public class AdDirScanTask extends ScanTaskBase.Stub {
    public static final int EVENT_SCAN_PATH = 1;
    public static final int EVENT_START = 3;
    public static final int EVENT_FOUND = 6;
    public static final int EVENT_FINISH = 11;

    /** also report empty ad folders */
    public static final int FLAG_EMPTY_DIRS = 0x1;

    /**
     * Only the FLAG_EMPTY_DIRS bit is read.
     */
    private int flags = 0;

    /**
     * @param context unused here; the rules come from the clean engine
     */
    public AdDirScanTask(Context context) {
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public boolean startScan(ScanControl scanControl) {
        ScanListener listener = this.scanListener;
        List<CleanerEngine.AdDirRule> rules = CleanerEngine.getInstance().getAdDirRules();
        List<String> roots = new StorageList().getMountedPaths();
        if (listener != null) {
            listener.onScanEvent(EVENT_START, 0, rules.size() * roots.size(), null);
        }
        long total = 0;
        try {
            for (String root : roots) {
                for (CleanerEngine.AdDirRule rule : rules) {
                    // Stop is checked before each rule, and a stopped scan still returns true.
                    if (scanControl != null && scanControl.isStopped()) {
                        return true;
                    }
                    File dir = new File(root, rule.path);
                    if (listener != null) {
                        listener.onScanEvent(EVENT_SCAN_PATH, 0, 0, dir.getAbsolutePath());
                    }
                    if (!dir.isDirectory()) {
                        continue;
                    }
                    // Of the three slots SizeCalculator fills, only sizes[0] is read, as the
                    // folder's size.
                    long[] sizes = new long[3];
                    SizeCalculator.calculate(dir, sizes, null);
                    // A folder of size 0 or less is skipped unless FLAG_EMPTY_DIRS is set.
                    if (sizes[0] <= 0 && (flags & FLAG_EMPTY_DIRS) == 0) {
                        continue;
                    }
                    // Running total: with found folders of 300 and 500 bytes, the second AdDirItem
                    // carries 800.
                    total += sizes[0];
                    if (listener != null) {
                        listener.onScanEvent(EVENT_FOUND, 0, 0,
                                new AdDirItem(dir.getAbsolutePath(), rule.name, sizes[0], total));
                    }
                }
            }
            return true;
        } finally {
            if (listener != null) {
                listener.onScanEvent(EVENT_FINISH, 0, 0, null);
            }
        }
    }

    @Override
    public String getTaskName() {
        return "AdDirScanTask";
    }
}
