/*
 * Builds a record named cm_cn_news_original with three click counters set by chained setters.
 */
package com.cm.content.onews.stats;

import com.special.kinfoc.InfocRecord;

public class OriginalReport extends InfocRecord {
    public OriginalReport() {
        super("cm_cn_news_original");
    }

    public OriginalReport setDetailClick(int detailClick) {
        putInt("detail_click", detailClick);
        return this;
    }

    public OriginalReport setReadClick(int readClick) {
        putInt("read_click", readClick);
        return this;
    }

    public OriginalReport setReadClickLb(int readClickLb) {
        putInt("read_clicklb", readClickLb);
        return this;
    }

    /**
     * Writes the keys directly, not through the setters, so each counter starts at 0.
     */
    @Override
    public void setupDefaults() {
        putInt("detail_click", 0);
        putInt("read_click", 0);
        putInt("read_clicklb", 0);
    }
}
