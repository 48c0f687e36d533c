/*
 * Loads a full-screen video ad through the adapter that AdFactory.createSplashAd returns. doLoad
 * checks the place id, hands the request to the adapter's onResult, and relays the adapter's
 * callbacks to the caller's listener, wrapping a loaded result in an SdkFullScreenVideoAd.
 */
package com.cmcm.ad.videoad.fullscreen.loader;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.interfaces.ResultCallback;
import com.cmcm.ad.third_ad.core.AdFactory;
import com.cmcm.ad.videoad.fullscreen.base.SdkFullScreenVideoAd;
import com.cmcm.ad.videoad.load.callback.AdListener;
import com.cmcm.ad.videoad.load.callback.AdResult;

public class ThirdPartyAdLoader extends AsyncAdLoader {

    private String appKey;
    private String placeId;
    private Context context;

    private ResultCallback adapter;

    public ThirdPartyAdLoader(Context context, String appKey, String placeId) {
        this.context = context;
        this.appKey = appKey;
        this.placeId = placeId;
    }

    @Override
    public byte getAdType() {
        return 3;
    }

    @Override
    public void doLoad(final boolean isPrefetch, final int refresh, final AdListener listener) {
        // The adapter is created and stored in the field on every call, before the place id is
        // checked; if the adapter is null, the load ends without any callback to the listener.
        adapter = AdFactory.createSplashAd();
        if (TextUtils.isEmpty(placeId)) {
            listener.onError(10009, "parameter id is empty in tian ma config");
            return;
        }
        if (adapter == null) return;

        adapter.onResult(isPrefetch, refresh, placeId, new AdListener() {
            @Override
            public void onError(int errorCode, String s) {
                if (listener != null) {
                    listener.onError(errorCode, s);
                }
            }
            @Override
            public void onLoaded(AdResult adResult) {
                if (listener != null) {
                    // The wrapper pairs the adapter's result with the loader's app key and place
                    // id and with this call's refresh value.
                    SdkFullScreenVideoAd videoAd = new SdkFullScreenVideoAd(appKey, placeId, refresh, adResult);
                    listener.onLoaded(videoAd);
                }
            }

            @Override
            public void onShown(AdResult adResult) {
                if (listener != null) {
                    // The shown result is passed on to the listener.
                    listener.onShown(adResult);
                }
            }
        });
    }
}
