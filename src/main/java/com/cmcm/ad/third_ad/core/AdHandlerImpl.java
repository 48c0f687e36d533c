/*
 * AdHandler implementation that AdFactory.createAdHandler hands out, a new one per call. getType
 * reports 0 for it.
 */
package com.cmcm.ad.third_ad.core;

import android.app.Activity;

import com.cmcm.ad.videoad.load.callback.AdErrorListener;
import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.videoad.load.callback.AdShowOptions;
import com.cmcm.ad.third_ad.core.model.AdHandler;

public class AdHandlerImpl implements AdHandler {

    @Override
    public void showAd(Activity activity, AdResult listener) {

    }

    @Override
    public void loadNative(AdShowOptions options, AdResult callback) {

    }

    @Override
    public void showBanner(AdErrorListener errorListener, AdResult adResult) {

    }

    @Override
    public int getType() {
        return 0;
    }
}
