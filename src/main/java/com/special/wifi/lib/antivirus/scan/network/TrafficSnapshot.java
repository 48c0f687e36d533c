/*
 * Records per-package byte totals together with the time of the latest write, compares two
 * snapshots, and measures live per-uid traffic against the stored values. toJson and fromJson
 * carry the map and the timestamp through JSON, so a snapshot can be stored as a string and
 * compared later.
 */
package com.special.wifi.lib.antivirus.scan.network;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.special.wifi.antivirus.compat.PackageInfoCache;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficSnapshot {
	private long timestamp = 0;
	private final HashMap<String, Long> bytesByApp = new HashMap<>();

	public void put(String appPkg, long totalBytes) {
		this.bytesByApp.put(appPkg, totalBytes);
		timestamp = System.currentTimeMillis();
	}

	/**
	 * Sums each package's growth since old; packages missing from old count in full, and counters
	 * that fell are skipped. Old {a:100} and new {a:150, b:30} give 50 + 30 = 80. A null old, or
	 * this snapshot being older, gives 0.
	 */
	public long bytesSince(TrafficSnapshot old) {
		if (old == null) {
			return 0;
		}
		if (this.timestamp < old.timestamp) {
			return 0;
		}
		long bytes = 0;
		for (String appPkg : bytesByApp.keySet()) {
			if (old.bytesByApp.containsKey(appPkg)) {
				long diff = bytesByApp.get(appPkg) - old.bytesByApp.get(appPkg);
				if (diff > 0) {
					bytes += diff;
				} else {
					continue;
				}
			} else {
				bytes += bytesByApp.get(appPkg);
			}
		}
		return bytes;
	}

	public long getAppTraffic(String appPkg) {
		try {
			// Returns traffic since this snapshot for the package (0 when its counter did not move), or
			// the full uid total when no value is stored or the counter fell below it. Returns -1 if the
			// package is not found.
			ApplicationInfo appInfo = PackageInfoCache.getInstance().getApplicationInfo2(appPkg, 0);
			if (appInfo != null) {
				// The uid's total is received plus sent bytes as counted by TrafficStats.
				long bytes = TrafficStats.getUidRxBytes(appInfo.uid) + TrafficStats.getUidTxBytes(appInfo.uid);
				if (this.bytesByApp.containsKey(appPkg)) {
					if (bytes >= this.bytesByApp.get(appPkg)) {
						return bytes - this.bytesByApp.get(appPkg);
					}
				}
				return bytes;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The form fromJson reads: {"time": time of the last put, "data": {package: bytes}}.
	 */
	public String toJson() {
		try {
			JSONObject data = new JSONObject();
			for (String appPkg : bytesByApp.keySet()) {
				data.put(appPkg, bytesByApp.get(appPkg));
			}
			return new JSONObject().put("time", timestamp).put("data", data).toString();
		} catch (JSONException e) {
			// An empty string makes fromJson return null.
			return "";
		}
	}

	public static TrafficSnapshot fromJson(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		try {
			JSONObject params = new JSONObject(jsonStr);
			// A missing "data" object throws and ends in null; non-numeric values are read as 0
			// through optLong.
			JSONObject data = params.getJSONObject("data");
			TrafficSnapshot snapshot = new TrafficSnapshot();
			for (Iterator<String> iter = data.keys(); iter.hasNext();) {
				String appKey = iter.next();
				long value = data.optLong(appKey);
				snapshot.put(appKey, value);
			}
            // This is set after the loop because each put stamps the current time, which would
            // replace the stored one.
            snapshot.timestamp = params.optLong("time");
			return snapshot;
		} catch (JSONException e) {
		}
		return null;
	}
}
