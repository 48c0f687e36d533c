/*
 * Builds a memory snapshot from a given free size and the total reported by MemoryUtils, deriving
 * the used size and a used percentage; when any result looks implausible, the snapshot and a
 * meminfo dump are logged on the background thread.
 */
package com.cmcm.boostsdk.meminfo;

import com.cmcm.boostsdk.memory.MemoryUtils;
import com.cmcm.boostsdk.util.BoostLog;
import com.cmcm.boostsdk.core.util.thread.BackgroundThread2;

public class MemoryInfo {
    public long totalSize;
    public long freeSize;
    public long usedSize;
    private int percent;
    public int percentage;

    private MemoryInfo() {
    }

    public void update(long freeSz) {
        this.totalSize = MemoryUtils.getTotalMemory();
        this.freeSize = freeSz;
        this.usedSize = this.totalSize - this.freeSize;
        if (this.totalSize == 0)
            this.percent = 0;
        else {
            // Used over total as a truncated percentage: total 4000 and free 1000 give used 3000
            // and 75. Free above total makes these negative, so they and the sizes are flipped
            // positive.
            this.percent = (int) ((float) this.usedSize / this.totalSize * 100);
            if (percent < 0)
                this.percent = -this.percent;
            if (this.usedSize < 0)
                this.usedSize = -this.usedSize;
            if (this.freeSize < 0)
                this.freeSize = -this.freeSize;
        }

        this.percentage = percent;

        // Implausible values are logged in the background
        if (percentage <= 0 || percentage >= 100 ||
                totalSize <= 0 || freeSize <= 0 || usedSize <= 0)
            logAsync();
    }

    public static MemoryInfo create(long freeSz) {
        MemoryInfo result = new MemoryInfo();
        result.update(freeSz);
        return result;
    }

    private void logAsync() {
        BackgroundThread2.post(new Runnable() {
            @Override
            public void run() {
                // Runs later, so it prints the fields as they are when the task runs, not when it
                // was posted.
                BoostLog.log("MemoryInfo " + MemoryInfo.this.toString());
                MemoryUtils.dumpMeminfo("InfoGet");
            }
        });
    }

    @Override
    public String toString() {
        return "MemoryInfo [totalSize=" + totalSize + ", usedSize=" + usedSize
                + ", freeSize=" + freeSize + ", percentage=" + percent + "]";
    }
}
