/*
 * Supplies typed final read and write helpers that subclasses use for their keys. Every call
 * fetches the shared MMKV handle from MmkvStore and passes the key and value straight through, so
 * all subclasses share one key space in that single store.
 */
package com.special.common.prefs;

public abstract class MmkvPrefsBase {

    /**
     * Each getter returns defValue when the key has never been stored.
     */
    public final boolean getBoolean(String key, boolean defValue) {
        return MmkvStore.getInstance().getMmkv().getBoolean(key, defValue);
    }

    public final int getInt(String key, int defValue) {
        return MmkvStore.getInstance().getMmkv().getInt(key, defValue);
    }

    public final long getLong(String key, long defValue) {
        return MmkvStore.getInstance().getMmkv().getLong(key, defValue);
    }

    public final String getString(String key, String defValue) {
        return MmkvStore.getInstance().getMmkv().getString(key, defValue);
    }

    final public void putBoolean(String key, boolean value) {
        MmkvStore.getInstance().getMmkv().putBoolean(key, value);
    }

    final public void putInt(String key, int value) {
        MmkvStore.getInstance().getMmkv().putInt(key, value);
    }

    final public void putLong(String key, long value) {
        MmkvStore.getInstance().getMmkv().putLong(key, value);
    }

    final public void putString(String key, String value) {
        MmkvStore.getInstance().getMmkv().putString(key, value);
    }
}
