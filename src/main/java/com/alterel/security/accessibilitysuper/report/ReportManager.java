package com.alterel.security.accessibilitysuper.report;

import com.special.kinfoc.InfocRecord;

/**
 * The permission library's report rows.
 */
public final class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /** a permission page was shown (page: the page's id, 28 the notification access page) */
    public void cm_cn_cpyy_permission_sdk_pageinfo(byte page) {
        new PageInfo(page).report();
    }

    private static final class PageInfo extends InfocRecord {
        PageInfo(byte page) {
            super("cm_cn_cpyy_permission_sdk_pageinfo");
            putByte("pageid", page);
        }
    }
}
