/*
 * A record for the interstitial table with chainable scene and action byte setters; callers set
 * the fields and then call the inherited report().
 */
package com.special.home.report;

import com.special.kinfoc.InfocRecord;

/**
 * 插屏广告上报
 */
public class InterstitialReport extends InfocRecord {
    public InterstitialReport() {
        super("cm_cn_tt_intersitital");
    }

    @Override
    public void setupDefaults() {
        super.setupDefaults();
    }

    public InterstitialReport setScene(byte value) {
        putByte("scene",value);
        return this;
    }
    public InterstitialReport setAction(byte value) {
        putByte("action",value);
        return this;
    }

}
