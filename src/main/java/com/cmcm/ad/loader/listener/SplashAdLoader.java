/*
 * Contract for showing a splash ad and loading a native ad for a placement.
 */
package com.cmcm.ad.loader.listener;

import android.app.Activity;

public interface SplashAdLoader {
    void loadSplash(Activity activity, AdObject ad, AdErrorListener listener);

    void loadNative(Activity activity, String placement, AdLoadListener listener);
}
