package com.cmcm.ad.data.core.item;

import com.cmcm.ad.data.item.ExtendedAdItem;

/**
 * The ad item as the loaders and the slot cache see it: ExtendedAdItem with the checks the cache
 * applies before it serves or keeps an ad.
 */
public interface AdItem extends ExtendedAdItem {

    /** An ad past its lifetime is dropped from the cache. */
    default boolean isOverdue() {
        return isExpired();
    }

    /** A destroyed ad is no longer valid. */
    default boolean isValid() {
        return !isDestroyed();
    }

    /** A loader hands on no ad that is destroyed or past its lifetime. */
    default boolean isUnavailable() {
        return isDestroyed() || isExpired();
    }

    /** Only ads the cache takes back after a show (custom render or reset) are kept once shown. */
    default boolean isReusable() {
        return isCustomRender() || needsReset();
    }

    default String getKey() {
        return getPosId();
    }

    default String getReportId() {
        return getAdId();
    }
}
