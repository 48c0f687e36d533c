/*
 * A record for any table name; the caller adds every field as a string, and the record is
 * optionally sent immediately.
 */
package com.special.commerce.stats;

import com.special.kinfoc.InfocRecord;

public class KinfocEvent extends InfocRecord{

    public KinfocEvent(String table, boolean isImmediate) {
        super(table);
        if(isImmediate){
            setImmediate();
        }
    }

    public void addParam(String k, String v){
        putString(k ,v);
    }



}
