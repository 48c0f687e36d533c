/*
 * Callback for a failed ad action, carrying an error code and message.
 */
package com.cmcm.ad.loader.listener;

/**
 * 广告错误监听
 */
public interface AdErrorListener {
    void onFailed(int errCode, String message);
}
