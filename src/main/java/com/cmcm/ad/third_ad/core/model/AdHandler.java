/*
 * Handler contract implemented by AdHandlerImpl. getType returns an int kind, showAd needs an
 * Activity, showBanner also takes an AdErrorListener, and loadNative takes AdShowOptions; each
 * call delivers its result to an AdResult.
 */
package com.cmcm.ad.third_ad.core.model;

import android.app.Activity;

import com.cmcm.ad.videoad.load.callback.AdErrorListener;
import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.videoad.load.callback.AdShowOptions;

public interface AdHandler {

    int getType();

    void showAd(Activity activity, AdResult adResult);

    void showBanner(AdErrorListener errorListener, AdResult adResult);

    /**
     * load native ad
     */
    void loadNative(AdShowOptions options, AdResult callback);
}
