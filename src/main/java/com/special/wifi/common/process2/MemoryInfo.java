/*
 * Snapshot of device memory built through fromTotal. The total comes from MemoryStats, the free
 * figure is the caller's, and used size and percentage are derived from the two. The private
 * constructor forces creation through fromTotal, which calls load once; load can be called again
 * to refresh the same object.
 */
package com.special.wifi.common.process2;

import com.special.wifi.common.device.MemoryStats;

public class MemoryInfo {
    public long totalSize;  //内存总量
    public long usedSize;   //已用内存
    public long freeSize;   //可用内存
    public int percentage;
    private int percent;

    private MemoryInfo() {}

    /**
     * 初始化
     * @param freeMemory 可用内存量
     */
    public void load(long freeMemory) {
        // MemoryStats reports KB, so this converts back to bytes; freeMemory is subtracted
        // unchanged, so it must be in bytes too, as MemoryStats.getAvailableMemory gives.
        this.totalSize = MemoryStats.getTotalMemory() * 1024;
        this.freeSize = freeMemory;
        this.usedSize = this.totalSize - this.freeSize;

        //总量为0时
        if (this.totalSize == 0) {
            this.percent = 0;
        }
        else {
            // Stores the used share of the total as a non-negative percentage.
            this.percent = (int) (this.usedSize * 100 / this.totalSize);
            // Example: a total of 4000 and free of 1000 give used 3000 and 75. A free figure above
            // the total makes used negative: 4000 and 5000 give -25, which is flipped to 25.
            if (this.percent < 0) this.percent = -this.percent;
        }

        this.percentage = this.percent;
    }

    public static MemoryInfo fromTotal(long freeMemory) {
        MemoryInfo memory = new MemoryInfo();
        memory.load(freeMemory);
        return memory;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MemoryInfo [");
        builder.append("totalSize=");
        builder.append(totalSize);
        builder.append(", usedSize=");
        builder.append(usedSize);
        builder.append(", freeSize=");
        builder.append(freeSize);
        builder.append(", percentage=");
        builder.append(percent);
        builder.append("]");
        return builder.toString();
    }
}
