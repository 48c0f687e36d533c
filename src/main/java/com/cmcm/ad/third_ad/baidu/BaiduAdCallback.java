package com.cmcm.ad.third_ad.baidu;

/**
 * 百度 开屏第三方 callback
 *
 */
public interface BaiduAdCallback {
}
