/*
 * Keeps results in one string-keyed HashMap that stores ints, doubles and arbitrary objects, and
 * reads them back with typed getters. A typed getter returns its default (0 unless one is given)
 * when the key is absent or maps to null. It also returns the default when the stored value has
 * another type, and logs a warning in that case.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

import android.util.Log;

import java.util.HashMap;

public class ResultBundle {
    private HashMap<String, Object> values = new HashMap<>();

    /**
     * Called only after a failed cast, so value is non-null here.
     */
    private void logTypeMismatch(String key, Object value, String expectedType, Object defaultValue, ClassCastException ex) {
        Log.w("ResultBundle", "Key " + key + " expected " + expectedType +
                " but value was a " + value.getClass().getName() + ".  The default value " +
                defaultValue + " was returned.");
        Log.w("ResultBundle", "Attempt to cast generated internal exception:", ex);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        int defaultValue = 0;
        return getIntOrDefault(key, defaultValue);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        Object value = values.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return (Integer) value;
        } catch (ClassCastException ex) {
            logTypeMismatch(key, value, "Integer", defaultValue, ex);
            return defaultValue;
        }
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    /**
     * Values keep the boxed type they were stored with. After putInt("k", 5), getDouble("k") fails
     * the Double cast and returns 0 rather than 5.0.
     */
    public double getDoubleOrDefault(String key, double defaultValue) {
        Object value = values.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return (Double) value;
        } catch (ClassCastException ex) {
            logTypeMismatch(key, value, "Double", defaultValue, ex);
            return defaultValue;
        }
    }

    public double getDouble(String key) {
        double defaultValue = 0;
        return getDoubleOrDefault(key, defaultValue);
    }

    /**
     * Returns whatever was stored, or null for a missing key, with no type check.
     */
    public Object getObject(String key) {
        return values.get(key);
    }

    public void putObject(String key, Object value) {
        values.put(key, value);
    }

}
