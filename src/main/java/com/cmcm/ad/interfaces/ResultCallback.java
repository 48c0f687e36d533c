package com.cmcm.ad.interfaces;

import com.cmcm.ad.videoad.load.callback.AdListener;

/**
 * slot 监听回调
 */
public interface ResultCallback {

    /**
     * 监听信息回调
     *
     * @param success
     * @param ecpm
     * @param slotId
     * @param listener
     */
    void onResult(boolean success, int ecpm, String slotId, AdListener listener);
}
