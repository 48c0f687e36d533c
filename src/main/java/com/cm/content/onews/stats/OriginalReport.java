package com.cm.content.onews.stats;

import com.special.kinfoc.InfocRecord;

public class OriginalReport extends InfocRecord {
    public OriginalReport() {
        super("cm_cn_news_original");
    }

    public OriginalReport setDetailClick(int paramInt) {
        putInt("detail_click", paramInt);
        return this;
    }

    public OriginalReport setReadClick(int paramInt) {
        putInt("read_click", paramInt);
        return this;
    }

    public OriginalReport setReadClickLb(int paramInt) {
        putInt("read_clicklb", paramInt);
        return this;
    }

    @Override
    public void setupDefaults() {
        putInt("detail_click", 0);
        putInt("read_click", 0);
        putInt("read_clicklb", 0);
    }
}
