/*
 * Shared time spans in milliseconds for ad caching and fetching; SdkFullScreenVideoAd measures
 * both of its validity windows against VALID_DURATION_MILLIS.
 */
package com.cmcm.ad.video;

import java.util.concurrent.TimeUnit;

public interface Durations {
    // 半小时
    long HALF_HOUR_MILLIS = TimeUnit.MINUTES.toMillis(30);
    // 数据在拉回后30分钟内有效
    long VALID_DURATION_MILLIS = HALF_HOUR_MILLIS;
    // 1小时
    long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    // 1小时
    long FETCH_TIMEOUT_MILLIS = TimeUnit.HOURS.toMillis(1);
    // 30小时
    long LONG_CACHE_MILLIS = TimeUnit.HOURS.toMillis(30);
    // 30分钟
    long SHORT_CACHE_MILLIS = TimeUnit.MINUTES.toMillis(30);
}
