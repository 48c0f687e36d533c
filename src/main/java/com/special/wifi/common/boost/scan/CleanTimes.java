/*
 * Stores the times of the last clean and the last scan in StatsStore, and reports whether either
 * happened within the last 80 seconds. markCleaned also passes the summary's startTime figure to
 * MemoryInfo.fromTotal.
 */
package com.special.wifi.common.boost.scan;

import com.special.base.application.BaseApplication;
import com.special.wifi.common.device.StatsStore;
import com.special.wifi.common.process2.MemoryInfo;

public class CleanTimes {
	/**
	 * 80 seconds in milliseconds. For example, a clean stored at t and checked at t + 79,999 ms
	 * still counts as recent, while one checked at t + 80,000 ms does not.
	 */
	private static final int TIME_RATE = 80 * 1000;

	public static void markCleaned(ResultSummary summary) {
		BaseApplication.getAppContext();
		long now = System.currentTimeMillis();
		StatsStore.getInstance().putLong("boost_last_clean_time", now);
		if (summary != null) {
			MemoryInfo.fromTotal(summary.startTime);
		}
	}

	public static boolean cleanedRecently() {
		long thisTime = System.currentTimeMillis();
		return (thisTime - StatsStore.getInstance().getLong("boost_last_clean_time", 0L)) < TIME_RATE;
	}

	public static void markScanned() {
		long now = System.currentTimeMillis();
		StatsStore.getInstance().putLong("boost_last_scan_time", now);
	}

	public static boolean scannedRecently() {
		long thisTime = System.currentTimeMillis();
		return (thisTime - StatsStore.getInstance().getLong("boost_last_scan_time", 0L)) < TIME_RATE;
	}

}
