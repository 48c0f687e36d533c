/*
 * Callback for an ad load: a loaded result, an error code and message, or the ad being shown.
 */
package com.cmcm.ad.videoad.load.callback;

public interface AdListener {

    void onLoaded(AdResult ad);

    void onError(int errCode, String errMsg);

    void onShown(AdResult ad);
}
