/*
 * Static helpers for Wi-Fi: URL-encoding SSIDs, classifying and describing a network's key
 * management, finding and removing saved networks, reading the connected SSID, running a blocking
 * scan, fetching a URL over HTTP, and scaling signal strength and byte counts for display. The
 * methods stand alone. The SSID lookup and the configuration search share stripQuotes, so names
 * with and without surrounding quotes compare equal. Methods that take no Context use the one from
 * ContextHolder. Many failures are caught and turned into a fallback such as "", false, null or an
 * empty list.
 */
package com.special.wifi.lib.antivirus.scan.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.common.wifi.state.WifiInfo2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("WifiManagerLeak")
public class WifiUtils {
	/**
	 * Default timeouts in milliseconds that fetchUrl uses for connecting and for reading.
	 */
	private static int connectTimeout = 3000;
	private static int readTimeout = 3000;

	public static String encode(String original) {
		// Surrounding quotes are removed first, so "\"My Net\"" encodes as My+Net; if encoding
		// throws, the unquoted text is returned.
		original = stripQuotes(original);
		try {
			return URLEncoder.encode(original, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return original;
	}

	public static String decode(String original) {
		try {
			return URLDecoder.decode(original, "utf-8");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			try {
				return URLDecoder.decode(escapePercent(original), "utf-8");
			} catch (Exception retryError) {
				retryError.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return original;
	}

	private static String escapePercent(String original) {
		return original.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
	}

	public static boolean isSecured(WifiConfiguration config) {
		// PSK, EAP or 802.1X key management, or a set first WEP key, each count as secured; config
		// and its wepKeys array must be non-null.
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return true;
		}
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return true;
		}
		return config.wepKeys[0] != null;
	}

	/** Returns the current configured network, or the one matching the connected SSID. */
	public static WifiConfiguration findConfiguredNetwork(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configs = null;
		try {
			configs = wifiManager.getConfiguredNetworks();
		} catch (Exception e) {
		}
		WifiConfiguration result = null;
		if (configs != null) {
			for (WifiConfiguration conf : configs) {
				// A configuration marked CURRENT wins. Only when none is marked does the second
				// pass match the unquoted saved SSID against the connected one. Null is returned
				// if both passes fail or the list could not be read.
				if (conf.status == WifiConfiguration.Status.CURRENT) {
					return conf;
				}
			}
			String ssid = WifiUtils.getConnectedSsid(context);
			for (WifiConfiguration conf : configs) {
				if (!TextUtils.isEmpty(conf.SSID) && !TextUtils.isEmpty(ssid)) {
					if (WifiUtils.stripQuotes(conf.SSID).equals(ssid)) {
						return conf;
					}
				}
			}
		}
		return result;
	}

	public static void removeNetworks(ArrayList<WifiInfo2> wis) {
		if (wis != null && wis.size() > 0) {
			WifiManager wifiManager = (WifiManager) ContextHolder.getContext().getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration config;
			for (WifiInfo2 wi : wis) {
				config = wi.getConfiguration();
				// Only entries that are connected and carry a configuration are disabled and
				// removed; saveConfiguration runs once after the loop, even if nothing matched.
				if (config != null && wi.isConnected()) {
					int netId = config.networkId;
					wifiManager.disableNetwork(netId);
					wifiManager.removeNetwork(netId);
				}
			}
			wifiManager.saveConfiguration();
		}
	}

	/**
	 * @return 0: free 1: wep 2: wpa 3: eap / 802.1x
	 */
	public static int getSecurityType(WifiConfiguration config) {
		if (config == null) {
			return 0;
		}

		if (config.allowedKeyManagement != null) {
			// The checks run in the order WPA_PSK, then EAP or 802.1X, then the WEP key, so a
			// configuration allowing both PSK and EAP reports 2.
			if (config.allowedKeyManagement.size() > 1 && config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
				return 2;
			}
			if ((config.allowedKeyManagement.size() > 2 && config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) ||
                    (config.allowedKeyManagement.size() > 3 && config.allowedKeyManagement.get(KeyMgmt.IEEE8021X))) {
				return 3;
			}
		}
		if (config.wepKeys != null && config.wepKeys.length > 0 && config.wepKeys[0] != null) {
			return 1;
		}
		return 0;
	}

	public static String stripQuotes(String ssid) {
		if (!TextUtils.isEmpty(ssid)) {
			// Removes at most one leading and one trailing double quote; null or empty input gives
			// "".
			return ssid.replaceAll("^\"|\"$", "");
		}
		return "";
	}

	public static boolean isWifiConnected(Context context) {
		// Returns false for a null context, a missing service, or any exception while reading the
		// network info.
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null) {
				try {
					NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					return (networkInfo != null && networkInfo.isConnected());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static String describeSecurity(WifiConfiguration config) {
		if (config == null)
			return "";
		StringBuilder sb = new StringBuilder();
		sb.append("[");

		int maxKeyMgmt = config.allowedKeyManagement.size();
		BitSet bs = config.allowedKeyManagement;
		// The NONE bit prints as WEP when a first WEP key is set. Other bits print their KeyMgmt
		// name, separated by commas, with "??" for bits past the known names. A configuration with
		// only WPA_PSK gives "[WPA_PSK][SECURE]".
		if (bs.get(KeyMgmt.NONE)) {
			sb.append(config.wepKeys[0] != null ? "WEP" : KeyMgmt.strings[KeyMgmt.NONE]);
		}
		for (int i = 1; i < maxKeyMgmt; i++) {
			if (bs.get(i)) {
				if (sb.length() > 1)
					sb.append(",");
				if (i < KeyMgmt.strings.length) {
					sb.append(KeyMgmt.strings[i]);
				} else {
					sb.append("??");
				}
			}
		}
		sb.append("]");
		if (isSecured(config)) {
			sb.append("[SECURE]");
		} else {
			sb.append("[FREE]");
		}
		return sb.toString();
	}

	public static String getConnectedSsid(Context context) {
		String ssid = "";
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null) {
				NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo connectionInfo = wifiManager.getConnectionInfo();
					ssid = connectionInfo.getSSID();
					ssid = stripQuotes(ssid);
					// When the connection info reports an unknown SSID, the name is taken from the
					// network info's extra info instead; any exception leaves the result as "".
					if (ssid.contains("unknown ssid")) {
						ssid = stripQuotes(wifiNetworkInfo.getExtraInfo());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssid;
	}

	/** Starts a scan and waits for its results; a negative wait blocks until they arrive. */
	public static List<ScanResult> scanWifi(WifiManager wifiManager, long maxWaitMillis) {
		if (wifiManager == null) {
			return null;
		}
		try {
			final CountDownLatch latch = new CountDownLatch(1);
			final Context appContext = ContextHolder.getContext();
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			// The receiver removes itself on the first scan-results broadcast and releases the
			// waiting thread.
			BroadcastReceiver rcv = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					try {
						appContext.unregisterReceiver(this);
					} catch (Exception e) {
					}
					latch.countDown();
				}
			};
			appContext.registerReceiver(rcv, filter);
			wifiManager.startScan();
			if (maxWaitMillis < 0) {
				latch.await();
			} else {
				// A timeout is not treated as an error: the code goes on to read whatever results
				// the manager already holds.
				latch.await(maxWaitMillis, TimeUnit.MILLISECONDS);
			}
			try {
				// Unregistering again covers a timeout with no broadcast; when the receiver has
				// already removed itself, the call throws and the exception is ignored.
				appContext.unregisterReceiver(rcv);
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		try {
			return wifiManager.getScanResults();
		} catch (Exception e) {
			// If reading the results throws, an empty list is returned, so only a null manager
			// yields null.
			return new ArrayList<ScanResult>();
		}
	}

	public static String fetchUrl(String url) {
		return fetchUrlWithTimeout(url, WifiUtils.connectTimeout, WifiUtils.readTimeout);
	}

	/** Returns the body of an http GET, or null on error. */
	public static String fetchUrlWithTimeout(String url, int _connectionTimeout, int _socketTimeout) {
		String result = null;
		// Only URLs that begin with http after trimming are fetched; any other URL returns null
		// without a request.
		if (TextUtils.isEmpty(url) || !url.trim().startsWith("http")) {
			return result;
		}
		BufferedReader bufferedReader = null;
		InputStream is = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, _connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, _socketTimeout);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpGet getMethod = new HttpGet(url);
			HttpResponse response = client.execute(getMethod);
			HttpEntity entity = response.getEntity();

			is = entity.getContent();
			// The body is decoded as ISO-8859-1 and each line gets a trailing newline, so a
			// non-empty result always ends in "\n". Only IOException is caught, and it leaves the
			// result null.
			bufferedReader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
		} catch (IOException e) {
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Maps the signal level onto a scale of numLevels, from 0 to numLevels-1.
	 */
	public static int toSignalLevel(int level, int numLevels) {
		int minLevel = -100;
		// Levels at or below -100 give 0, and levels at or above -55 give the top level. Between
		// them the 45-unit span is scaled and truncated, so -70 with 5 levels gives 30 * 4 / 45 =
		// 2.
		if (level <= minLevel) {
			return 0;
		} else if (level >= minLevel + 45) {
			return numLevels - 1;
		} else {
			return (int) (((float) (level - minLevel)) * (numLevels - 1) / 45);
		}
	}

	public static class TrafficCount {
		public static enum ByteUnit {
			Gb("Gb/s", "GB"), Mb("Mb/s", "MB"), Kb("Kb/s", "KB"), bps("bits/s", "bytes");
			private String label;
			private String unitName;

			private ByteUnit(String label, String unitName) {
				this.label = label;
				this.unitName = unitName;
			}

			@Override
			public String toString() {
				return label;
			}
		}

		/**
		 * Picks the largest power-of-1024 unit that the rate reaches at least once; 1,500,000
		 * gives Mb because it holds one full 1 << 20.
		 */
		public static ByteUnit unitFor(long rate) {
			if (rate / (1 << 30) > 0) {
				return ByteUnit.Gb;
			} else if (rate / (1 << 20) > 0) {
				return ByteUnit.Mb;
			} else if (rate / (1 << 10) > 0) {
				return ByteUnit.Kb;
			}
			return ByteUnit.bps;
		}

		private long bytes;
		private ByteUnit unit;

		public TrafficCount(long bytes) {
			this.bytes = bytes;
			unit = unitFor(bytes);
		}

		public String formatValue(boolean format) {
			return formatNumber(format, toUnitValue(unit));
		}

		private String formatNumber(boolean format, float number) {
			// String.format uses the default locale, so the decimal separator can be a comma; with
			// format true, 1,500,000 bytes show as 1.4.
			return String.format(format ? "%.1f" : "%.0f", number);
		}

		private float toUnitValue(ByteUnit unit) {
			if (unit == ByteUnit.Gb) {
				return (float) bytes / (1 << 30);
			} else if (unit == ByteUnit.Mb) {
				return (float) bytes / (1 << 20);
			} else if (unit == ByteUnit.Kb) {
				return (float) bytes / (1 << 10);
			} else {
				return bytes;
			}
		}

		public String getLabel() {
			return unit.label;
		}
	}
}
