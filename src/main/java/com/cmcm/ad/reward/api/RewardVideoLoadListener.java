package com.cmcm.ad.reward.api;

public interface RewardVideoLoadListener {
    void onLoaded(RewardVideoAdItem item);
    /**
     * RewardVideoLoadTask sends 10001 for a null item and 10010 on timeout.
     */
    void onError(int errorCode, String msg);
    void onShown(RewardVideoAdItem item);
}
