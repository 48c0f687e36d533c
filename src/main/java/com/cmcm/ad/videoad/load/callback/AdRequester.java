/*
 * Placement-keyed form of the ad provider calls, where every call takes a place id except the show
 * call, which takes the result itself.
 */
package com.cmcm.ad.videoad.load.callback;

import android.app.Activity;

public interface AdRequester {

    void loadAd(Activity activity, AdResult ad, AdErrorListener handler);

    void fetchAd(String placeId, int loadType, AdListener listener);

    boolean isAdValid(String placeId, boolean checkSupportBanner);

    void preloadAd(String placeId, int loadType, AdListener listener);

    /* The same calls under the names the result page uses. */
    default boolean hasCachedAd(String placeId, boolean checkSupportBanner) {
        return isAdValid(placeId, checkSupportBanner);
    }

    default void loadAd(String placeId, int loadType, AdListener listener) {
        fetchAd(placeId, loadType, listener);
    }

    /**
     * This resolves to the abstract Activity overload of loadAd, so loadAd with an Activity shows
     * a result while loadAd with a place id fetches one.
     */
    default void showAd(Activity activity, AdResult ad, AdErrorListener handler) {
        loadAd(activity, ad, handler);
    }
}
