/*
 * Chainable record for "cm_cn_news_alltime", marked immediate on construction, carrying a single
 * int field.
 */
package com.cm.content.newsplugin.news.report;

import com.special.kinfoc.InfocRecord;

public class NewsAllTimeReport extends InfocRecord {

    public NewsAllTimeReport() {
        super("cm_cn_news_alltime");
        setImmediate();
    }

    public NewsAllTimeReport setNewsAllTime(int newsalltime) {
        putInt("newsalltime", newsalltime);
        return this;
    }

    /**
     * Default newsalltime is 0.
     */
    @Override
    public void setupDefaults() {
        setNewsAllTime(0);
    }
}
