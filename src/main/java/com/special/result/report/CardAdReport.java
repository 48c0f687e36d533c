/*
 * Builds an ad-event record for the result page under a fixed event name, with setters that chain
 * by returning this. The constructor seeds every field except pageid with a default, which leaves
 * pageid to the caller.
 */
package com.special.result.report;

import com.special.kinfoc.InfocRecord;

public class CardAdReport extends InfocRecord {

    public CardAdReport() {
        super("cm_cn_shadow_resultpage_ad");
        setPosId("0");
        setAction(0);
        setReason(0);
        setRefresh(false);
        setAdSource(0);
        setAdType(0);
        setOpenType(0);
    }

    public CardAdReport setPosId(String posId){
        putString("posid", posId);
        return this;
    }

    /**
     * Int arguments are cast to byte, which keeps only the low 8 bits: 200 is stored as -56 and
     * 256 as 0. The same holds for every byte setter here.
     */
    public CardAdReport setAction(int action){
        putByte("action", (byte)action);
        return this;
    }

    public CardAdReport setReason(int reason){
        putByte("reason", (byte)reason);
        return this;
    }

    public CardAdReport setPageId(int pageId){
        putByte("pageid", (byte)pageId);
        return this;
    }

    public CardAdReport setRefresh(boolean isAutoRefresh) {
        putBoolean("refresh", isAutoRefresh);
        return this;
    }

    public CardAdReport setAdType(int adType){
        putByte("ad_type", (byte)adType);
        return this;
    }

    public CardAdReport setOpenType(int openType){
        putByte("open_type", (byte)openType);
        return this;
    }

    public CardAdReport setAdSource(int ad_source){
        putByte("ad_source", (byte)ad_source);
        return this;
    }

    @Override
    protected void onPreReport() {
        super.onPreReport();
    }
}
