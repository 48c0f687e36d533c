/*
 * Declares read access to download and upload amounts as int values.
 */
package com.special.wifi.lib.antivirus.scan.network;

public interface TrafficCounter {
	public int getDownload();
	public int getUpload();
}
