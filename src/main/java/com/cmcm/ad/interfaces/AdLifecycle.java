package com.cmcm.ad.interfaces;

/**
 * 广告加载生命周期回调
 */
public abstract class AdLifecycle {
    /**
     * Optional hook with an empty default; subclasses must implement onPayload and onFinish.
     */
    public void onInit(){}
    public abstract void onPayload(AdPayload payload);
    public abstract void onFinish();

    /** The preload has delivered its ads. */
    public void onLoaded() {
        onFinish();
    }
}
