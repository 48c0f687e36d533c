/*
 * Callback for a show failure, given as a numeric code and a message.
 */
package com.cmcm.ad.videoad.load.callback;

public interface AdErrorListener {
    void onError(int code, String msg);
}
