/*
 * Sends the readiness check, load requests and show calls for one placement to its own
 * RewardVideoLoader. The public requestAd always goes through the private overload with showOnLoad
 * false. Both the load path and the show path wrap the caller's callbacks in adapters that drop a
 * call when the caller's object is null, so the loader always gets a non-null callback.
 */
package com.cmcm.ad.videoad.reward;

import android.app.Activity;
import android.content.Context;

import com.cmcm.ad.videoad.reward.loader.RewardVideoLoader;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoErrorHandler;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;
import com.cmcm.ad.reward.api.RewardVideoMarker;
import com.cmcm.ad.reward.api.RewardVideoRequest;

/**
 * One slot per place id, wrapping a RewardVideoLoader. Slots are created on demand by
 * RewardVideoAdManager.
 */
public class RewardVideoAdSlot implements RewardVideoRequest {

    private String placeId;
    /**
     * Built once in the constructor and never replaced, so every request and show on this slot
     * reuses the same loader instance.
     */
    private RewardVideoLoader loader;
    private Context context;

    public RewardVideoAdSlot(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
        this.loader = new RewardVideoLoader(context, placeId);
    }

    @Override
    public boolean shouldShow(boolean fromCache) {
        // The answer comes entirely from the loader, with fromCache passed through unchanged.
        return loader.hasAd(fromCache);
    }

    @Override
    public void requestAd(int loadType, RewardVideoLoadListener listener) {
        // Public requests never show the ad on load.
        requestAd(false, loadType, listener);
    }

    @Override
    public void showAd(Activity activity, RewardVideoAdItem ad, final RewardVideoErrorHandler handler, RewardVideoMarker options) {
        // Wrapped so that a null handler is tolerated.
        loader.showAd(activity, ad, new RewardVideoErrorHandler() {
            @Override
            public void onError(int errCode, String errMsg) {
                if (handler != null) {
                    // The loader's code and message are passed on unchanged, so callers see the
                    // loader's own error codes.
                    handler.onError(errCode, errMsg);
                }
            }
        }, options);
    }

    private void requestAd(final boolean showOnLoad, final int loadType, final RewardVideoLoadListener listener) {
        // A null listener is tolerated here. The manager rejects it before reaching this point.
        loader.loadAd(showOnLoad, loadType, new RewardVideoLoadListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onError(errCode, errMsg);
                }
            }

            @Override
            public void onLoaded(RewardVideoAdItem ad) {
                if (listener != null) {
                    listener.onLoaded(ad);
                }
            }

            @Override
            public void onShown(RewardVideoAdItem ad) {
                if (listener != null) {
                    listener.onShown(ad);
                }
            }

        });
    }
}
