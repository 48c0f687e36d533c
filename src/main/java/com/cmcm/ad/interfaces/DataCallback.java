/*
 * Callback that receives the slot tag once that slot's data has been fetched.
 */
package com.cmcm.ad.interfaces;

/**
 * 拉取广告数据slot类型结果回调
 */
public interface DataCallback {
    void onDataReady(AdTag slot);
}
