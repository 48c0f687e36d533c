/*
 * Chainable builder for "cm_cn_resultpage_detailtime" records describing one news detail view:
 * string title and id, int detail time and byte resource. Each setter writes one field and returns
 * the record.
 */
package com.cm.content.newsplugin.news.report;

import com.special.kinfoc.InfocRecord;

public class ResultDetailTimeReport extends InfocRecord {

    public ResultDetailTimeReport() {
        super("cm_cn_resultpage_detailtime");
    }

    public ResultDetailTimeReport setNewsTitle(String newstitle) {
        putString("newstitle", newstitle);
        return this;
    }

    public ResultDetailTimeReport setNewsDetailTime(int newsdetailtime) {
        putInt("newsdetailtime", newsdetailtime);
        return this;
    }

    public ResultDetailTimeReport setNewsId(String newsid) {
        putString("newsid", newsid);
        return this;
    }

    public ResultDetailTimeReport setResource(byte resource) {
        putByte("resource", resource);
        return this;
    }
}
