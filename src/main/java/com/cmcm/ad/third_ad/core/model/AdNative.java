/*
 * Empty type that AdLoader.setNativeAd accepts; it declares no methods.
 */
package com.cmcm.ad.third_ad.core.model;

public interface AdNative {

}
