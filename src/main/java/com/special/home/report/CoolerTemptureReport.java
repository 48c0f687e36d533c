/*
 * Builds one record for the table named in the constructor, with chainable setters. The red flag
 * is stored as a byte, and the temperature and its modified flag as ints; the record is sent with
 * the inherited report().
 */
package com.special.home.report;

import com.special.kinfoc.InfocRecord;

/**
 * 气温上报
 */
public class CoolerTemptureReport extends InfocRecord {
    public CoolerTemptureReport() {
        super("cm_cooler_red_headview_tempture_value");
    }

    @Override
    public void setupDefaults() {
        super.setupDefaults();
    }

    public CoolerTemptureReport setIsRed(byte value) {
        putByte("isred",value);
        return this;
    }
    public CoolerTemptureReport setTemperature(int value) {
        putInt("tempture",value);
        return this;
    }
    public CoolerTemptureReport setIsModifyTemperature(int value) {
        putInt("ismodifytempture",value);
        return this;
    }

}
