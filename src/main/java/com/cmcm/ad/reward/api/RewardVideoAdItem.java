/*
 * Accessors for a loaded reward video ad, which is passed to load and show listeners.
 */
package com.cmcm.ad.reward.api;

/**
 * 已加载的激励视频广告
 */
public interface RewardVideoAdItem {
    byte getType();
    String getSource();
    boolean isExpired();
    boolean isAllowed(final boolean from);
    int getPriority();
    String getPlacement();
}
