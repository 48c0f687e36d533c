/*
 * Single-method notification that an ad has been cached.
 */
package com.cmcm.ad.data.contract;

public interface TaskCallback {
    public void onAdCached();
}
