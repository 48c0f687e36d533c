/*
 * Ad source for one placement: fetch or preload through a listener, check for a valid cached ad,
 * and show a given result.
 */
package com.cmcm.ad.videoad.load.callback;

import android.app.Activity;

public interface AdProvider {

    void fetchAd(int loadType, AdListener listener);

    void showAd(Activity activity, AdResult ad, AdErrorListener handler, AdShowOptions options);

    boolean isAdValid(boolean checkSupportBanner);

    void preloadAd(int loadType, AdListener listener);
}
