/*
 * Lazily creates one shared instance that owns a single AdDownloadHandler and returns that same
 * object as starter, dismisser and result handler, so all three share its state. dispatch passes a
 * flow handler on to it through setCallback.
 */
package com.cmcm.ad.adhandlelogic;

import com.cmcm.ad.adhandlelogic.api.AdDismisser;
import com.cmcm.ad.adhandlelogic.api.AdFlowHandler;
import com.cmcm.ad.adhandlelogic.api.AdResultHandler;
import com.cmcm.ad.adhandlelogic.api.AdStarter;
import com.cmcm.ad.adhandlelogic.impls.AdDownloadHandler;

/**
 * Ad处理逻辑入口（单例）
 */
public class AdLogic {
    private volatile static AdLogic instance;
    private AdDownloadHandler impl = null;

    private AdLogic() {
        impl = new AdDownloadHandler();
    }

    /**
     * Double-checked locking: the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static AdLogic getInstance() {
        if (instance == null) {
            synchronized (AdLogic.class) {
                if (instance == null) {
                    instance = new AdLogic();
                }
            }
        }
        return instance;
    }

    public AdStarter getStarter() {
        return impl;
    }

    public AdDismisser getDismisser() {
        return impl;
    }

    public AdResultHandler getResultHandler() {
        return impl;
    }

    public void dispatch(AdFlowHandler flowHandler) {
        if (impl == null) {
            return;
        }
        impl.setCallback(flowHandler);
    }
}
