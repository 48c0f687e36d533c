package com.cmcm.ad.reward.api;

/**
 * 标记接口
 */
public interface RewardVideoMarker {
}
