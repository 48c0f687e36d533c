/*
 * Loads Kuaishou native ads through NetworkAdLoader, defaulting the source name to "ks". It wraps
 * each ad as a KsCacheAd whose source type is 13.
 */
package com.cmcm.ad.data.loader;

import com.cmcm.ad.data.item.BaseAdItem;
import com.cmcm.ad.data.vendor.KsCacheAd;
import com.cmcm.ad.interfaces.NativeAd;

/**
 * Description: loads ads from Kuaishou
 */
public class KuaiShouLoader extends NetworkAdLoader {

    public KuaiShouLoader(String placeId, String adSource, int reqCount, int cacheLimit) {
        // A null or empty source falls back to "ks", which getNetwork then passes to
        // StubAdNetwork.
        super(placeId, adSource == null || adSource.isEmpty() ? "ks" : adSource, reqCount, cacheLimit);
    }

    @Override
    protected BaseAdItem createItem(NativeAd ad) {
        return new KsCacheAd(ad);
    }

    @Override
    protected int getAdSourceType() {
        return 13;
    }
}
