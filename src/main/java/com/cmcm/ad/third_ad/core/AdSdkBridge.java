/*
 * Process-wide bridge. getInstance creates one instance on its first call and returns that same
 * instance afterwards, and setHandle replaces the AdSdkHandle stored on it.
 */
package com.cmcm.ad.third_ad.core;

public class AdSdkBridge {
    private static final String TAG = "case";
    private AdSdkHandle handle = null;
    private static AdSdkBridge instance;

    public static AdSdkBridge getInstance() {
        if (instance == null) {
            instance = new AdSdkBridge();
        }
        return instance;
    }

    public void reportEvent(int category, String message) {
    }

    public void setHandle(AdSdkHandle handle) {
        this.handle = handle;
    }

}
