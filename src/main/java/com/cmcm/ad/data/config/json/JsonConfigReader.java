/*
 * ConfigReader over one JSON object parsed at construction; values are looked up by key alone at
 * the object's top level.
 */
package com.cmcm.ad.data.config.json;

import org.json.JSONObject;

import com.cmcm.ad.data.config.ConfigReader;

public class JsonConfigReader implements ConfigReader {

	private JSONObject json = null;

	/**
	 * Malformed or null text leaves json null, so every getter then returns its default.
	 */
	public JsonConfigReader(String configJson) {
		try {
			json = new JSONObject(configJson);
		} catch (Exception ex) {
			json = null;
		}
	}

	/**
	 * org.json's opt getters return the default when the key is missing or its value cannot be
	 * converted, such as a non-numeric string.
	 */
	public boolean getBoolean(String keyParent, String key, boolean defaultValue) {
		return json == null ? defaultValue : json.optBoolean(key, defaultValue);
	}

	public int getInt(String keyParent, String key, int defaultValue) {
		return json == null ? defaultValue : json.optInt(key, defaultValue);
	}

	@Override
	public long getLong(String keyParent, String key, long defaultValue) {
		return json == null ? defaultValue : json.optLong(key, defaultValue);
	}
}
