/*
 * Lets a caller narrow or reorder a position's configs before they are loaded.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.config;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;

import java.util.List;

/**
 * @hide
 */
public interface ConfigFilter {

    List<AdDataItem> filterConfigs(List<AdDataItem> adDataItems);

}
