package com.alterel.func.processext;

import com.alterel.utilext.IOUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The kernel's out-of-memory adjustment of a process, read from /proc.
 */
public class ProcessOOMInfo {
    /** returned when the value cannot be read */
    public static final int OOM_UNKNOWN = 16;

    /**
     * The oom_adj of pid (-17..15); where only oom_score_adj exists (-1000..1000) it is scaled
     * to the same range.
     */
    public static int GetProcessOOM(int pid) {
        String adj = readFirstLine("/proc/" + pid + "/oom_adj");
        if (adj != null) {
            try {
                return Integer.parseInt(adj.trim());
            } catch (NumberFormatException e) {
                // try the score below
            }
        }
        String score = readFirstLine("/proc/" + pid + "/oom_score_adj");
        if (score != null) {
            try {
                return Math.min(Integer.parseInt(score.trim()) * 17 / 1000, 15);
            } catch (NumberFormatException e) {
                // unknown
            }
        }
        return OOM_UNKNOWN;
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeSilently(reader);
        }
    }
}
