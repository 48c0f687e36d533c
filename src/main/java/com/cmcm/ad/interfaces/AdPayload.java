package com.cmcm.ad.interfaces;

/**
 * 广告数据载体，用于触发加载回调
 */
public interface AdPayload {
}
