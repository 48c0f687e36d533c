package com.special.permission.report;

import com.special.kinfoc.InfocRecord;

/**
 * Operations on the home screen's automatic permission popup (1: the system page was opened).
 */
public class MainpageAutoPopReport extends InfocRecord {

    public MainpageAutoPopReport() {
        super("cm_cooler_mainpage_autopop");
    }

    public void reportAutoPopOperation(byte operation) {
        putByte("operation", operation);
        report();
    }
}
