/*
 * Empty interface that AdSdkBridge.setHandle accepts and stores.
 */
package com.cmcm.ad.third_ad.core;

public interface AdSdkHandle {
}
