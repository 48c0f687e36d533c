/*
 * Receives the outcome of each source's load, keyed by position and source.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.config;

/**
 * @hide
 */
public interface LoadCallback {
	void onLoadSuccess(String posId, String adType);

	void onLoadFail(String posId, String adType, int errorCode, String errorString);


}
