/*
 * Records the current wall-clock time in milliseconds in AdStore under the key
 * last_ad_handle_time.
 */
package com.cmcm.ad.util.system;

import com.cmcm.ad.store.AdStore;

/**
 * 记录广告SDK的上次处理时间
 */
public class HandleTimer {

	/**
	 * 记录广告handle 时间
	 */
	public static void recordLastAdHandleTime() {
		AdStore.getInstance().putLong("last_ad_handle_time", System.currentTimeMillis());
	}
}
