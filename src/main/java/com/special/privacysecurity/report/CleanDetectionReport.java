/*
 * Builds one "cm_cn_privacy_clean_detection" record with item, op_, cnt and uptime2 fields and
 * sends it. The setters each return this, so reportDetection can chain them before report().
 */
package com.special.privacysecurity.report;

import com.special.kinfoc.InfocRecord;

/**
 * 隐私清理检测上报
 */
public class CleanDetectionReport extends InfocRecord {

    public CleanDetectionReport() {
        super("cm_cn_privacy_clean_detection");
    }

    @Override
    public void setupDefaults() {
        // Only these three fields get defaults; uptime2 is present only when setUptimeNow is
        // called.
        putInt("item", 0);
        putInt("op_", 0);
        putInt("cnt", 0);
    }

    public CleanDetectionReport setItem(byte item) {
        putByte("item", item);
        return this;
    }

    public CleanDetectionReport setOperation(byte op_) {
        putByte("op_", op_);
        return this;
    }

    public CleanDetectionReport setCount(int cnt) {
        putInt("cnt", cnt);
        return this;
    }

    /**
     * 写入当前时间（秒）
     */
    public CleanDetectionReport setUptimeNow() {
        // Stores the wall-clock time in whole seconds since the epoch, narrowed to int.
        putInt("uptime2", (int) (System.currentTimeMillis()/1000));
        return this;
    }

    /**
     * 上报一次检测数据
     */
    public static void reportDetection(byte item, byte op, int cnt){
        new CleanDetectionReport()
                .setItem(item)
                .setOperation(op)
                .setCount(cnt)
                .setUptimeNow()
                .report();
    }
}
