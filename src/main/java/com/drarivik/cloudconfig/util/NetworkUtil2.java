/*
 * Network helpers: an HTTP GET that retries until it receives a non-empty 2xx body, and
 * connectivity checks built on ConnectivityManager. fetchWithRetry calls itself with one fewer
 * attempt after each failed try, with no pause between tries. getNetworkType combines the three
 * boolean checks into a small integer code. Each check turns a null context, a missing service or
 * a thrown exception into false.
 */
package com.drarivik.cloudconfig.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil2 {

	public static String fetchWithRetry(String url, int timeoutMs, int retryTimes) {
		// retryTimes counts total attempts: with 3, a failing call recurses with 2 and then 1, and
		// the call with 0 returns null here.
		if (url == null || timeoutMs<= 0 || retryTimes <= 0) {
			return null;
		}
		String result = null;
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Charset", "utf-8");
			connection.setRequestProperty("Accept", "application/json, text/plain, */*");
			connection.setRequestProperty("Cache-Control", "max-age=0");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(false);

			connection.connect();
			int responseCode = connection.getResponseCode();
			// only response codes 200..207 are read; anything else falls through to a retry
			if (responseCode >= HttpURLConnection.HTTP_OK && responseCode <= 207) {
				// read contents
				StringBuilder sbContent = new StringBuilder();
				char[] buf = new char[1024];
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				int len;
				// read returns -1 at end of stream; a zero-length read is skipped rather than
				// appended.
				while ((len = reader.read(buf)) >= 0) {
					if (len > 0) {
						sbContent.append(buf, 0, len);
					}
				}
				// An empty body leaves result null, so it counts as a failure and causes another
				// attempt.
				if (sbContent.length() > 0) {
					result = sbContent.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// result or retry
		if (result != null) {
			return result;
		} else {
			// Each failed attempt adds a stack frame; this attempt's connection and reader have
			// already been closed in the finally block.
			return fetchWithRetry(url, timeoutMs, retryTimes - 1);
		}
	}
	
	public static boolean isMobileConnected(Context context) {	
		if (context == null) {
			return false;
		}	
        try {
        	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo.State mState = null;
			if(connectivityManager != null){
				NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if( mobNetInfo != null){
					mState = mobNetInfo.getState();
				}
			}				
			// Only the mobile network's CONNECTED state counts; CONNECTING, or no mobile interface
			// at all, gives false.
			return mState != null && mState == NetworkInfo.State.CONNECTED;
		} catch (Exception e) {
		}
        return false;
    }
	
/**
 * detect network type
 */	
	public static int getNetworkType(Context context) {
		// Codes: 1 means no usable network, 2 mobile connected, 3 Wi-Fi connected, and 0 available
		// but neither. Mobile is checked first, so with both connected the result is 2.
		return isNetworkAvailable(context) ? 
				isMobileConnected(context) ? 2 : ( isWifiConnected(context) ? 3 : 0 )
				: 1 ;
	}
	
/**
 * detect network availability
 */	
	public static boolean isNetworkAvailable(Context context) {	
		boolean result = false;	
		if (context == null) {
			return result;
		}	
        try {
        	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    // getActiveNetworkInfo is queried twice. Both calls must return non-null, and the
		    // second must report isAvailable.
		    result = connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable();			
		} catch (Exception e) {
		}
        return result;
    }
	
	public static boolean isWifiConnected(Context context) {		
		if (context == null) {
			return false;
		}		
        try {
        	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (connectivityManager == null) {
                return false;
            }
			NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netWorkInfo == null) {
                return false;
            }
			NetworkInfo.State wifiState = netWorkInfo.getState();
			// Only the CONNECTED state counts; CONNECTING or DISCONNECTED gives false.
			return wifiState == NetworkInfo.State.CONNECTED;
		} catch (Exception e) {
		
		}
         return false;
    }
	

	
}
