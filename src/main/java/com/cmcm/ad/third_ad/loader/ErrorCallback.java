package com.cmcm.ad.third_ad.loader;

/**
 * 错误回调
 *
 */
public interface ErrorCallback {

    /**
     * 错误回调
     *
     * @param code    错误码
     * @param message 详细信息
     */
    void onError(int code, String message);
}
