/*
 * Reads the active network from the ConnectivityManager of the given context and reports it as raw
 * values or as a NetworkType code. getNetworkType maps Wi-Fi, Ethernet and WiMAX directly and maps
 * mobile networks by subtype into 2G, 3G or 4G. Lookup exceptions go to ErrorReporter and are
 * treated as no network.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alterel.util.ErrorReporter;

public class NetworkStateHelper {

	private final ConnectivityManager connectivityManager;

	public NetworkStateHelper(Context context) {
		this.connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	boolean hasActiveNetwork() {
		return getActiveNetworkInfo() != null;
	}

	/**
	 * 获取活动网络
	 * 
	 * @return null代表无网络或者获取网络出现异常
	 */
	NetworkInfo getActiveNetworkInfo() {
		if (connectivityManager == null)
			return null;
		NetworkInfo networkInfo = null;
		try {
			networkInfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		return networkInfo;
	}

	public int getNetworkType() {
		NetworkInfo activeNetwork = this.getActiveNetworkInfo();
		// An active but unconnected network also gives TYPE_NONE; TYPE_UNKNOWN is kept for a
		// connected network of an unrecognised type.
		if (activeNetwork == null || !activeNetwork.isConnected())
			return NetworkType.TYPE_NONE;
		int type = activeNetwork.getType();
		switch (type) {
		case ConnectivityManager.TYPE_WIFI:
			return NetworkType.TYPE_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return networkTypeMobile(activeNetwork.getSubtype());
		case ConnectivityManager.TYPE_ETHERNET:
			return NetworkType.TYPE_ETHERNET;
		// WiMAX is reported as 4G.
		case ConnectivityManager.TYPE_WIMAX:
			return NetworkType.TYPE_4G;
		}
		return NetworkType.TYPE_UNKNOWN;
	}

	private int networkTypeMobile(int subType) {
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetworkType.TYPE_2G;
		// The subtypes below are written as numbers, with each TelephonyManager constant named
		// beside its number; any subtype not listed falls through to TYPE_UNKNOWN.
		case 14: // NETWORK_TYPE_EHRPD
		case 12: // NETWORK_TYPE_EVDO_B
		case 9: // NETWORK_TYPE_HSUPA
		case 8: // NETWORK_TYPE_HSDPA
		case 10: // NETWORK_TYPE_HSPA
		case 6: // NETWORK_TYPE_EVDO_A
		case 5: // NETWORK_TYPE_EVDO_0
		case 3: // NETWORK_TYPE_UMTS
		case 15: // NETWORK_TYPE_HSPAP
			return NetworkType.TYPE_3G;
		case 13: // NETWORK_TYPE_LTE
			return NetworkType.TYPE_4G;
		default:
			break;
		}
		return NetworkType.TYPE_UNKNOWN;
	}

	int getNetworkSubtype() {
		NetworkInfo activeNetwork = this.getActiveNetworkInfo();
		// Returns 0 when there is no active network.
		return activeNetwork == null ? 0 : activeNetwork.getSubtype();
	}

	/**
	 * Returns the raw ConnectivityManager type, not a NetworkType mapping, or -1 (the platform's
	 * no-type value) when there is no active network.
	 */
	int getRawNetworkType() {
		NetworkInfo activeNetwork = this.getActiveNetworkInfo();
		return activeNetwork == null ? -1 : activeNetwork
				.getType();
	}

	boolean isNetworkConnected() {
		NetworkInfo activeNetwork = this.getActiveNetworkInfo();
		// Requires an actual connection, which is stricter than the availability check below.
		return activeNetwork == null ? false : activeNetwork.isConnected();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo activeNetwork = this.getActiveNetworkInfo();
		// Reports whether connectivity is possible, which can be true while the network is not yet
		// connected.
		return activeNetwork == null ? false : activeNetwork.isAvailable();
	}

	/**
	 * TYPE_NONE means no connected network and is kept apart from TYPE_UNKNOWN.
	 */
	public static class NetworkType {

		public static final int TYPE_UNKNOWN = 0;
		public static final int TYPE_ETHERNET = 1;
		public static final int TYPE_WIFI = 2;
		public static final int TYPE_2G = 3;
		public static final int TYPE_3G = 4;
		public static final int TYPE_4G = 5;
		public static final int TYPE_NONE = 6;
	}
}
