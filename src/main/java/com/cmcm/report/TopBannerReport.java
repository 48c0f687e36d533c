/*
 * Builds a cm_cn_eleven_topbanner record holding one int field, act, which starts at 0; report2
 * sends it via the inherited report.
 */
package com.cmcm.report;

import com.special.kinfoc.InfocRecord;

public class TopBannerReport extends InfocRecord {
    public TopBannerReport() {
        super("cm_cn_eleven_topbanner");
        setupDefaults();
    }

    @Override
    public void setupDefaults() {
        setAct(0);
    }

    public TopBannerReport setAct(int value) {
        putInt("act", value);
        return this;
    }

    public void report2() {
        report();
    }
}
