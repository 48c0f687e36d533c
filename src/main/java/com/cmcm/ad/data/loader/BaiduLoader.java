/*
 * Loads Baidu native ads through NetworkAdLoader, defaulting the source name to "bd". It wraps
 * each ad as a BaiduCacheAd whose source type is 3.
 */
package com.cmcm.ad.data.loader;

import com.cmcm.ad.data.item.BaseAdItem;
import com.cmcm.ad.data.vendor.BaiduCacheAd;
import com.cmcm.ad.interfaces.NativeAd;

/**
 * Description: loads ads from Baidu
 */
public class BaiduLoader extends NetworkAdLoader {

    public BaiduLoader(String placeId, String adSource, int reqCount, int cacheLimit) {
        // A null or empty source falls back to "bd", which getNetwork then passes to
        // StubAdNetwork.
        super(placeId, adSource == null || adSource.isEmpty() ? "bd" : adSource, reqCount, cacheLimit);
    }

    @Override
    protected BaseAdItem createItem(NativeAd ad) {
        return new BaiduCacheAd(ad);
    }

    @Override
    protected int getAdSourceType() {
        return 3;
    }
}
