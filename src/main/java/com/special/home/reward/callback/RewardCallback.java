package com.special.home.reward.callback;

/**
 * Outcome of a reward video. Only the failure is abstract: a caller that overrides nothing else
 * goes on with its action when no video could be played.
 */
public abstract class RewardCallback {

    /**
     * The video was watched to its reward.
     */
    public void onRewarded(String from) {
    }

    /**
     * No video was played, or it ended without a reward.
     */
    public abstract void onRewardFailed(String from);
}
