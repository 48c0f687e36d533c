/*
 * Builds a record named cm_cn_news_count holding a news count and a news type, both 0 after
 * setupDefaults.
 */
package com.cm.content.onews.stats;

import com.special.kinfoc.InfocRecord;

public class NewsCountReport extends InfocRecord {
    public NewsCountReport() {
        super("cm_cn_news_count");
    }

    public NewsCountReport setNewsCount(int newsCount) {
        putInt("newscount", newsCount);
        return this;
    }

    public NewsCountReport setNewsType(int newsType) {
        putInt("newstype", newsType);
        return this;
    }

    @Override
    public void setupDefaults() {
        setNewsCount(0);
        setNewsType(0);
    }
}
