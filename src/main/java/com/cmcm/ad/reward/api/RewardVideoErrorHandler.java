/*
 * Error callback handed to showAd, which receives a code and a message.
 */
package com.cmcm.ad.reward.api;

//错误回调
public abstract class RewardVideoErrorHandler {
    public abstract void onError(final int errorCode, final String msg);
}
