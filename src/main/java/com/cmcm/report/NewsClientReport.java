/*
 * Builds a record for the cm_cn_news_client_report table whose chainable setters store int fields,
 * with defaults applied at construction; report3 sends it through the inherited report.
 */
package com.cmcm.report;

import com.special.kinfoc.InfocRecord;

public class NewsClientReport extends InfocRecord {
    public NewsClientReport() {
        super("cm_cn_news_client_report");
        // Every new record starts with show_type 0, cilkc_type 0 and page_source 1.
        setupDefaults();
    }

    @Override
    public void setupDefaults() {
        setShowType(0);
        setCilkcType(0);
        setPageSource(1);
    }

    public NewsClientReport setShowType(int value) {
        putInt("show_type", value);
        return this;
    }

    public NewsClientReport setCilkcType(int value) {
        putInt("cilkc_type", value);
        return this;
    }

    public NewsClientReport setPageSource(int value) {
        putInt("page_source", value);
        return this;
    }

    public void report3() {
        report();
    }
}
