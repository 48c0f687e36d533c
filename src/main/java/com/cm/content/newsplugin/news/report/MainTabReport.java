/*
 * Chainable builder for "cm_news_sdk_main_tab" records that is marked immediate on construction.
 * Each setter writes one int field and returns the same record, so calls can be chained before
 * report().
 */
package com.cm.content.newsplugin.news.report;

import com.special.kinfoc.InfocRecord;

public class MainTabReport extends InfocRecord {

    public MainTabReport() {
        super("cm_news_sdk_main_tab");
        setImmediate();
    }

    /**
     * Adds no defaults of its own; it only delegates to the superclass.
     */
    @Override
    public void setupDefaults() {
        super.setupDefaults();
    }

    public MainTabReport setValue(int value) {
        putInt("value", value);
        return this;
    }

    public MainTabReport setOp(int op) {
        putInt("op", op);
        return this;
    }

    public MainTabReport setPageFrom(int pagefrom) {
        putInt("pagefrom", pagefrom);
        return this;
    }

    public MainTabReport setHasNews(int hasnews) {
        putInt("hasnews", hasnews);
        return this;
    }
}
