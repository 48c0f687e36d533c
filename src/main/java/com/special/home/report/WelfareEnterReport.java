/*
 * A welfare-entry record that the constructor marks with setImmediate() and gives an action of 0,
 * so a record sent without setAction still carries that field. The static report() then overwrites
 * action and adds the enter type and picture type before sending.
 */
package com.special.home.report;

import com.special.kinfoc.InfocRecord;

public class WelfareEnterReport extends InfocRecord {

    public WelfareEnterReport() {
        super("cm_wefare_enter");
        setImmediate();
        setAction((byte) 0);
    }

    public WelfareEnterReport setAction(byte value) {
        putByte("action", value);
        return this;
    }

    public WelfareEnterReport setEnterType(byte value) {
        putByte("enter_type", value);
        return this;
    }

    public WelfareEnterReport setPicType(byte value) {
        putByte("pic_type", value);
        return this;
    }

    public static void report(byte action, byte enterType, byte picType) {
        new WelfareEnterReport()
                .setAction(action)
                .setEnterType(enterType)
                .setPicType(picType)
                .report();
    }
}
