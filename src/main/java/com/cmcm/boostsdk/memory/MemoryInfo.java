/*
 * Memory snapshot built from available and total amounts that also derives a used percentage,
 * falling back to 85 when the inputs can't give one.
 */
package com.cmcm.boostsdk.memory;

import com.cmcm.boostsdk.util.BoostLog;

public class MemoryInfo implements MemorySnapshot{
    public MemoryInfo (long available, long total) {
        setMemory(available, total);
    }
    
    /**
     * Example: total 4000 and available 1000 give used 3000, and 100*3000/4000 = 75. A total of
     * zero or less, or available not below total, gives 85 and logs both values. state is set to 1
     * either way.
     */
    public void setMemory(long available, long total) {
        totalCopy = total;
        this.total = total;
        state = 1;
        this.available = available;
        if ( 0L < total && total > this.available) {
            long used = total - this.available;
            float percent = 100.0f * used / total;
            usedPercent = (int) percent;
        } else {
            usedPercent = 85; // 失败使用默认值.
            BoostLog
                    .logWithTag("MemoryInfo", " total=" + total
                            + "; available=" + this.available
                            + " ----failure use default");
        }
    }
    
    @Override
    public int getState() {
        return state;
    }

    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public long getAvailable() {
        return available;
    }

    int state;
    long total;
    long available;
    long totalCopy;
    int usedPercent;

    boolean valid;

}
