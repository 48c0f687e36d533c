package com.special.permission.report;

import com.special.kinfoc.InfocRecord;

/**
 * Operations on the home screen's doze guide: 1 shown, 2 confirm tapped, 3 closed.
 */
public class MainpageDozeReport extends InfocRecord {

    public MainpageDozeReport() {
        super("cm_cooler_mainpage_doze");
    }

    public void reportDozeOperation(byte operation) {
        putByte("operation", operation);
        report();
    }
}
