/*
 * Chainable builder for "cm_cn_news_tabclick" records with byte action and channel fields.
 */
package com.cm.content.newsplugin.news.report;

import com.special.kinfoc.InfocRecord;

public class NewsTabClickReport extends InfocRecord {

    public NewsTabClickReport() {
        super("cm_cn_news_tabclick");
    }

    public NewsTabClickReport setAction(byte action) {
        putByte("action", action);
        return this;
    }

    public NewsTabClickReport setChannel(byte channel) {
        putByte("channel", channel);
        return this;
    }
}
