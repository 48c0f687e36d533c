/*
 * Reads a long setting by parent key and key, falling back to a given default.
 */
package com.cmcm.ad.data.config;

public interface ConfigReader {
	long getLong(String keyParent, String key, long defaultValue);
}
