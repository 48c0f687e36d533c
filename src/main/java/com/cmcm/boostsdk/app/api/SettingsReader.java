package com.cmcm.boostsdk.app.api;

/**
 * Interface for reading settings.
 */
public interface SettingsReader {

    /**
     * Get int value of an integer.
     *
     * @param name   name of settings
     * @param key    key
     * @param defVal default value
     * @return Value as int if existed, or defVal
     */
    int getInt(String name, String key, int defVal);

    /**
     * Get long value.
     *
     * @param name   name of settings
     * @param key    key
     * @param defVal default value
     * @return Value as long integer if existed, or defVal
     */
    long getLong(String name, String key, long defVal);

    /**
     * Get string value.
     *
     * @param name   name of settings
     * @param key    key
     * @param defVal default value
     * @return Value as String if existed, or defVal
     */
    String getString(String name, String key, String defVal);

    /**
     * Get boolean value.
     *
     * @param name   name of settings
     * @param key    key
     * @param defVal default value
     * @return Value as BOOLEAN if existed, or defVal
     */
    boolean getBoolean(String name, String key, boolean defVal);
}
