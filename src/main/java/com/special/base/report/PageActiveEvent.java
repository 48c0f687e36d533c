/*
 * Builds a cm_cn_page_active analytics record marked for immediate sending, with chainable setters
 * that add the page id, the origin and the current network type before the caller reports it.
 */
package com.special.base.report;

import com.drarivik.cloudconfig.util.NetworkUtil2;
import com.special.base.application.BaseApplication;
import com.special.kinfoc.InfocRecord;

public class PageActiveEvent extends InfocRecord {

    public PageActiveEvent() {
        super("cm_cn_page_active");
        setImmediate();
    }

    public PageActiveEvent setPageId(int pageId) {
        putInt("pageid", pageId);
        return this;
    }

    public PageActiveEvent setPageFrom(int pageFrom) {
        putInt("page_from", pageFrom);
        return this;
    }

    public PageActiveEvent setNetwork(){
        putInt("network", NetworkUtil2.getNetworkType(BaseApplication.getAppContext()));
        return this;
    }
}
