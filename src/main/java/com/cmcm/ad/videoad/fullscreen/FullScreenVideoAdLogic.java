/*
 * Serves one placement's full-screen video ads by delegating to a FullScreenVideoLoader that the
 * constructor creates once. fetchAd and preloadAd both go through doFetch and differ only in the
 * preload flag passed to loadAd. Before that, preloadAd refuses with an error to the listener when
 * the loader already reports a load or preload request. Every callback to the caller is wrapped,
 * so the caller may pass a null listener.
 */
package com.cmcm.ad.videoad.fullscreen;

import android.app.Activity;
import android.content.Context;

import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.videoad.load.callback.AdErrorListener;
import com.cmcm.ad.videoad.load.callback.AdListener;
import com.cmcm.ad.videoad.load.callback.AdProvider;
import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.videoad.load.callback.AdShowOptions;
import com.cmcm.ad.videoad.fullscreen.loader.FullScreenVideoLoader;

/**
 * 全屏视频广告逻辑类
 */
public class FullScreenVideoAdLogic implements AdProvider {

    private Context context;
    private String placeId;
    private FullScreenVideoLoader logic;

    public FullScreenVideoAdLogic(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
        logic = new FullScreenVideoLoader(context, placeId);
    }

    @Override
    public void showAd(final Activity activity, final AdResult result,
                       final AdErrorListener listener, final AdShowOptions options) {
        // The wrapping listener forwards an error only when the caller supplied a listener, so a
        // null one is ignored rather than dereferenced.
        logic.showAd(activity, result, new AdErrorListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode, errorMsg);
                }
            }
        }, options);
    }

    @Override
    public boolean isAdValid(boolean longCache) {
        // The cache-strategy flag goes straight to the loader, which decides what "valid" means.
        return logic.hasAd(longCache);
    }

    @Override
    public void fetchAd(int fetchPriority, final AdListener listener) {
        // A fetch skips the in-progress checks that preloadAd applies and goes straight to the
        // loader with isPreload false.
        doFetch(false, fetchPriority, listener);
    }

    @Override
    public void preloadAd(int fetchPriority, final AdListener listener) {
        // A pending load is checked before a pending preload, so when both are set the caller gets
        // 10003, not 10004. In either case no second request reaches the loader.
        if (logic.isLoadRequested()) {
            final String errorMsg = "already in fetch full screen video ad";
            AdLogger.logErrorTagged("FullScreenAd", placeId + ":FullScreenVideoAdLogic [preloadFullScreenVideoAd] " + errorMsg);
            if (listener != null) {
                listener.onError(10003, errorMsg);
            }
            return;
        } else if (logic.isPreloadRequested()) {
            final String errorMsg = "already in preload full screen video ad";
            AdLogger.logErrorTagged("FullScreenAd", placeId + ":FullScreenVideoAdLogic [preloadFullScreenVideoAd] " + errorMsg);
            if (listener != null) {
                listener.onError(10004, errorMsg);
            }
            return;
        }

        doFetch(true, fetchPriority, listener);
    }

    private void doFetch(boolean isPreload, int fetchPriority, final AdListener listener) {
        // Each of the three callbacks is relayed only when the caller's listener is non-null.
        logic.loadAd(isPreload, fetchPriority, new AdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onLoaded(AdResult result) {
                if (listener != null) {
                    listener.onLoaded(result);
                }
            }

            @Override
            public void onShown(AdResult result) {
                if (listener != null) {
                    listener.onShown(result);
                }
            }
        });
    }

}
