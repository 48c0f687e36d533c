/*
 * Callback that receives either a loaded ad or an error code and message.
 */
package com.cmcm.ad.loader.listener;

public interface AdLoadListener {
    void onLoaded(AdObject ad);

    void onError(int code, String message);
}
