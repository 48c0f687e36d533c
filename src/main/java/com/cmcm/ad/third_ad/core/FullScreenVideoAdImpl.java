/*
 * ResultCallback implementation returned by AdFactory.createSplashAd; it holds maxRetries,
 * errorCode and nullAdMessage as fields.
 */
package com.cmcm.ad.third_ad.core;

import com.cmcm.ad.videoad.load.callback.AdListener;
import com.cmcm.ad.interfaces.ResultCallback;

public class FullScreenVideoAdImpl implements ResultCallback {

    private int maxRetries = 2;
    int errorCode = 10001;
    String nullAdMessage = "IFullScreenVideoAd is null";

    @Override
    public void onResult(boolean isPrefetch, int refreshInterval, String placeId, AdListener listener) {
    }
}
