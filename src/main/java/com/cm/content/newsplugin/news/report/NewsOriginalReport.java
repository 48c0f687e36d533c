/*
 * Chainable builder for "cm_cn_news_original" records holding three int counters. The defaults
 * zero all three, so a counter the caller never sets is sent as 0.
 */
package com.cm.content.newsplugin.news.report;

import com.special.kinfoc.InfocRecord;

public class NewsOriginalReport extends InfocRecord {

    public NewsOriginalReport() {
        super("cm_cn_news_original");
    }

    public NewsOriginalReport setDetailClick(int detail_click) {
        putInt("detail_click", detail_click);
        return this;
    }

    public NewsOriginalReport setReadClick(int read_click) {
        putInt("read_click", read_click);
        return this;
    }

    public NewsOriginalReport setReadClickLb(int read_clicklb) {
        putInt("read_clicklb", read_clicklb);
        return this;
    }

    @Override
    public void setupDefaults() {
        putInt("detail_click", 0);
        putInt("read_click", 0);
        putInt("read_clicklb", 0);
    }
}
