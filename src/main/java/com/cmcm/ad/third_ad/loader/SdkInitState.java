/*
 * Lazily created singleton, using the holder-class idiom, that exposes an SDK-initialised flag,
 * which starts as false.
 */
package com.cmcm.ad.third_ad.loader;

/**
 * 快手sdk初始化状态类
 *
 */
public class SdkInitState {
    private boolean initialized;

    private SdkInitState() {
    }

    public static SdkInitState getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    private static final class Holder {
        private static final SdkInitState INSTANCE = new SdkInitState();
    }
}
