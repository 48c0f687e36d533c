/*
 * Failure listener whose reportDownloadEvent passes all five arguments, in the same order,
 * straight to onAdFailed.
 */
package com.cmcm.ad.request.listener;

public interface AdFailureListener {
    void onAdFailed(String placement, int errorCode, String errorMessage, byte adType, int width);

    default void reportDownloadEvent(String placement, int errorCode, String errorMessage, byte adType, int width) {
        onAdFailed(placement, errorCode, errorMessage, adType, width);
    }
}
