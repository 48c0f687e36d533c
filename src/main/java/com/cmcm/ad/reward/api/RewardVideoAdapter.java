/*
 * Ad source that RewardVideoLoadTask drives; getAdType tags its reported events.
 */
package com.cmcm.ad.reward.api;

/**
 * 加载广告
 */
public interface RewardVideoAdapter {
    void load(final boolean show, final int position, final RewardVideoLoadListener loadListener);
    byte getAdType();
}
