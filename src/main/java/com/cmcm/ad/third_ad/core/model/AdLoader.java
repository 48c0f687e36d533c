package com.cmcm.ad.third_ad.core.model;

import android.content.Context;

public interface AdLoader {

    /**
     * AdLoaderImpl reads adId as "placement_type" and uses requestNum as the request count.
     */
    void init(Context context, String adId, int requestNum);

    void setNativeAd(AdNative ad);
}
