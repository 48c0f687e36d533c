/*
 * Load callbacks under two sets of names. RewardVideoLoadTask calls onLoaded, onError and onShown,
 * which forward by default to the other three, so an implementer may override either set.
 * Overriding onLoaded itself bypasses onAdLoaded.
 */
package com.cmcm.ad.reward.api;

public interface RewardVideoLoadListener {
    default void onLoaded(RewardVideoAdItem item) { onAdLoaded(item); }
    default void onError(int errorCode, String msg) { onLoadFailed(errorCode, msg); }
    default void onShown(RewardVideoAdItem item) { onAdShown(item); }

    /* The same callbacks under the names some listeners implement. */
    default void onAdLoaded(RewardVideoAdItem item) { }
    default void onLoadFailed(int errorCode, String msg) { }
    default void onAdShown(RewardVideoAdItem item) { }
}
