/*
 * Builds one "cm_cm_cn_privacy_clean_page" record carrying the entry point, the detected and
 * recommended item counts, and the page type, then sends it. The defaults zero every field after
 * the parent's defaults are applied, and each setter returns this so the static helper can chain
 * them.
 */
package com.special.privacysecurity.report;

import com.special.kinfoc.InfocRecord;

/**
 * 隐私清理页面上报
 */
public class CleanPageReport extends InfocRecord {

    public CleanPageReport() {
        super("cm_cm_cn_privacy_clean_page");
    }

    @Override
    public void setupDefaults() {
        super.setupDefaults();
        putInt("from_", 0);
        putInt("detectedcount", 0);
        putInt("recommendcount", 0);
        putInt("pagetype", 0);
    }

    /**
     * @param from 页面入口
     */
    public CleanPageReport setFrom(byte from) {
        putByte("from_", from);
        return this;
    }

    /**
     * @param detectedCount 扫描到的项数
     */
    public CleanPageReport setDetectedCount(byte detectedCount) {
        putByte("detectedcount", detectedCount);
        return this;
    }

    /**
     * @param recommendCount 推荐清理项数
     */
    public CleanPageReport setRecommendCount(byte recommendCount) {
        putByte("recommendcount", recommendCount);
        return this;
    }

    /**
     * @param pageType 页面类型
     */
    public CleanPageReport setPageType(byte pageType) {
        putByte("pagetype", pageType);
        return this;
    }

    /**
     * 上报一次隐私清理页面数据，int参数按byte截断
     */
    public static void reportCleanPage(int from, int detectedCount, int recommendCount, byte pageType){
        // The casts keep only the low 8 bits of each int, so a count of 200 is recorded as -56.
        new CleanPageReport()
                .setFrom((byte)from)
                .setDetectedCount((byte)detectedCount)
                .setRecommendCount((byte)recommendCount)
                .setPageType(pageType)
                .report();
    }
}
