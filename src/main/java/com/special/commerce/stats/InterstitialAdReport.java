/*
 * Records interstitial ad events in cm_cn_ad_interstitial and sends them immediately. The
 * constructor sets every field to zero, posid to empty and version to 2. reportInterstitial then
 * fills each field from an AdItem and the caller's values, reads the network type and the cloud
 * style switch at that moment, and sends.
 */
package com.special.commerce.stats;

import com.cmcm.ad.data.util.NetworkUtils;
import com.cmcm.ad.interfaces.AdItem;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.base.application.BaseApplication;
import com.special.kinfoc.InfocRecord;

public class InterstitialAdReport extends InfocRecord {

    public InterstitialAdReport() {
        super("cm_cn_ad_interstitial");
        setImmediate();
        setupDefaults();
    }

    @Override
    public void setupDefaults() {
        putInt("action", 0);
        putInt("network", 0);
        putInt("ad_type", 0);
        putInt("scene", 0);
        putString("posid", "");
        putInt("res_type", 0);
        putInt("ad_style", 0);
        putInt("video", 0);
        putInt("version", 2);
    }



    private void setAction(int iAction) {
        putInt("action", iAction);
    }

    private void setNetworkAuto() {
        int networkStatus = NetworkUtils.getNetworkType(BaseApplication.getAppContext());
        // a status of 0 is reported as 64
        putInt("network", networkStatus == 0 ? 64 : networkStatus);
    }
    private void setAdType(int adType) {
        putInt("ad_type", adType);
    }
    private void setScene(int scene) {
        putInt("scene", scene);
    }
    private void setPosid(String posId) {
        putString("posid", posId);
    }
    private void setResType(int resType) {
        putInt("res_type", resType);
    }

    private void setVideo(byte srcVideo) {
        putByte("video", srcVideo);
    }

    private void setVersion(byte iVersion) {
        putByte("version", iVersion);
    }

    /**
     * The cloud switch picks the style: 0 keeps ad_style at 0, and any other value reports 3 for
     * screen mode 1 and 4 for every other mode.
     */
    private void setAdStyle(AdItem adItem) {
        int adStyle = CloudConfig.getIntValue(1,"cm_interstitial_style","style",0);
        if (adStyle == 0) {
            putInt("ad_style", adStyle);
        } else {
            putInt("ad_style", adItem.getScreenMode() == 1 ? 3 : 4);
        }
    }

    public void reportInterstitial(int iAction, AdItem adItem, int scene, byte srcVideo) {
            setAction(iAction);
            setNetworkAuto();
            // adItem is read here and below with no null check, so it must be non-null.
            setAdType(mapAdType(adItem));
            setScene(scene);
            setPosid(adItem.getPosId());
            // res_type is always 1, and version is rewritten as byte 2, replacing the int default
            // of the same value.
            setResType(1);
            setAdStyle(adItem);
            setVersion((byte) 2);
            setVideo(srcVideo);
            report();
    }

    /**
     * Maps the ad module's type to this table's codes: for example 5 gives 6 and 7 gives 4, while
     * 6 and any unlisted type give 0. For types 5, 7 and 8 these codes differ from
     * InterstitialShowReport's.
     */
    public int mapAdType(AdItem adItem){
        int adType = 0;
        switch (adItem.getAdType()){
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
                adType = 6;
                break;
            case 7:
                adType = 4;
                break;
            case 8:
                adType = 5;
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
                adType = 0;
                break;
        }
        return adType;
    }

}
