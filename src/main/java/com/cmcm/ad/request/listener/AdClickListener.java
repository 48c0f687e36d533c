/*
 * Click listener whose notifyDataChanged forwards to onAdClicked, so implementers supply only
 * onAdClicked.
 */
package com.cmcm.ad.request.listener;

public interface AdClickListener {
    void onAdClicked(String placement);

    default void notifyDataChanged(String placement) {
        onAdClicked(placement);
    }
}
