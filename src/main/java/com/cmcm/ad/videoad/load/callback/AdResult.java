/*
 * Loaded ad as callers see it: placement, id, source type, priority and load state.
 */
package com.cmcm.ad.videoad.load.callback;

public interface AdResult {
    boolean isShowable(boolean fromCache);//是否可以显示

    boolean isLoaded();

    String getPlaceId();

    String getAdId();

    byte getAdType();

    int getPriority();
}
