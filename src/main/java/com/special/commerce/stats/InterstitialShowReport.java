/*
 * Records interstitial show events in cm_cn_intersitital_show. The constructor sets byte zero
 * defaults, an integer ext of 0 and version 1. reportShow overwrites action, posid, reason and
 * scene from its arguments and derives ad_type and res_type from the AdItem before sending; ext
 * keeps its default.
 */
package com.special.commerce.stats;

import com.cmcm.ad.interfaces.AdItem;
import com.special.kinfoc.InfocRecord;

public class InterstitialShowReport extends InfocRecord{


    public InterstitialShowReport() {
        super("cm_cn_intersitital_show");
        setupDefaults();
    }

    @Override
    public void setupDefaults() {
        putByte("action" ,(byte) 0);
        putString("posid" ,"");
        putByte("res_type" ,(byte) 0);
        putByte("ad_type" ,(byte) 0);
        putByte("reason" ,(byte) 0);
        putByte("scene" ,(byte) 0);
        putInt("ext" ,0);
        putByte("version" ,(byte) 1);
    }


    public InterstitialShowReport setAction(byte v){
        putByte("action" ,v);
        return this;
    }

    public InterstitialShowReport setPosid(String v){
        putString("posid" ,v);
        return this;
    }

    public InterstitialShowReport setResType(byte v){
        putByte("res_type" ,v);
        return this;
    }

    public InterstitialShowReport setAdType(byte v){
        putByte("ad_type" ,v);
        return this;
    }

    public InterstitialShowReport setReason(byte v){
        putByte("reason" ,v);
        return this;
    }

    public InterstitialShowReport setScene(byte v){
        putByte("scene" ,v);
        return this;
    }

    public InterstitialShowReport setVersion(byte v){
        putByte("version" ,v);
        return this;
    }

    /**
     * posid comes from the caller, not from the AdItem. adItem may be null, which makes ad_type 0
     * and leaves res_type unaffected.
     */
    public void reportShow( byte action, String posid, AdItem adItem, byte reason, byte scene) {
        setAction(action);
        setAdType(getAdTypeCode(adItem));
        setScene(scene);
        setReason(reason);
        setPosid(posid);
        setResType(getResTypeCode(adItem));
        setVersion((byte) 1);
        report();
    }

    /**
     * Maps the ad module's type to this table's codes: 5 gives 4, 7 gives 5, 8 gives 6, and 6 or
     * any unlisted type stays 0. The int result is narrowed to a byte, which holds every code
     * listed.
     */
    public byte getAdTypeCode(AdItem adItem) {
        if(adItem == null){
            return 0;
        }
        int adType = 0;
        switch (adItem.getAdType()) {
            case 1:
            case 2:
                adType = 1;
                break;
            case 3:
                adType = 2;
                break;
            case 4:
                adType = 3;
                break;
            case 5:
                adType = 4;
                break;
            case 7:
                adType = 5;
                break;
            case 8:
                adType = 6;
                break;
            case 9:
                adType = 7;
                break;
            case 10:
                adType = 8;
                break;
            case 11:
                adType = 9;
                break;
            default:
                break;
        }
        return (byte) adType;
    }

    /**
     * The argument is ignored, so res_type is reported as 1 for every show.
     */
    public byte getResTypeCode(AdItem adItem){
        return 1;
    }
}
