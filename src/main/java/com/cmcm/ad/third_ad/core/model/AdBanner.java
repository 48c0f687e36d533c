/*
 * Empty type that AdInfo.bindView takes alongside the view it binds.
 */
package com.cmcm.ad.third_ad.core.model;

public interface AdBanner {

}
