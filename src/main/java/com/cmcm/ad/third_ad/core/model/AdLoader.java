package com.cmcm.ad.third_ad.core.model;

import android.content.Context;

public interface AdLoader {

    /**
     * AdLoaderImpl reads adId as "placement_type" and ignores requestNum: it takes the request
     * count from cloud config, falling back to 3 when that is zero or negative.
     */
    void init(Context context, String adId, int requestNum);

    void setNativeAd(AdNative ad);
}
