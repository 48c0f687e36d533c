package com.cmcm.ad.interfaces;

import com.cmcm.ad.videoad.load.callback.AdListener;

/**
 * slot 监听回调
 */
public interface ResultCallback {

    /**
     * 监听信息回调
     *
     * @param isPrefetch
     * @param refreshInterval
     * @param placeId
     * @param listener
     */
    void onResult(boolean isPrefetch, int refreshInterval, String placeId, AdListener listener);
}
