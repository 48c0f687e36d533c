/*
 * Starts an ad request whose outcome is delivered to the given listener.
 */
package com.cmcm.ad.loader.listener;

public interface AdRequester {
    void request(boolean isShuffle, AdLoadListener listener);
}
