/*
 * Builds a start-service report record under a fixed event name. The constructor seeds waketype,
 * source and status with 0, and each setter overwrites one field and returns this so calls can
 * chain.
 */
package com.special.push.jpush.report;

import com.special.kinfoc.InfocRecord;

public class JPushStartReport extends InfocRecord {

    public JPushStartReport() {
        super("cm_cn_cooler_jpush_start_service");
        setWakeType((byte) 0);
        setSource((byte) 0);
        setStatus((byte) 0);
    }

    public JPushStartReport setWakeType(byte wakeType){
        putByte("waketype", wakeType);
        return this;
    }

    public JPushStartReport setSource(byte source){
        putByte("source", source);
        return this;
    }

    public JPushStartReport setStatus(byte status){
        putByte("status", status);
        return this;
    }

}
