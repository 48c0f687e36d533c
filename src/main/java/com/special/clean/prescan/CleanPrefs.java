/*
 * A singleton store of long values for the cleaning feature, written and read through
 * MmkvPrefsBase putLong and getLong. getInstance creates the instance lazily through the LazyValue
 * holder. Each named getter and setter pair shares one fixed key, and the getters return 0 when
 * nothing has been stored. setProblemStateTime writes under any key the caller gives.
 */
package com.special.clean.prescan;

import com.special.common.prefs.MmkvPrefsBase;
import com.special.utils.LazyValue;

public class CleanPrefs extends MmkvPrefsBase {

    private CleanPrefs() {
        super();
    }

    public static CleanPrefs getInstance() {
        return HOLDER.get();
    }

    /**
     * create passes the call to createInstance, which calls the private constructor, so outside
     * this class getInstance is the only source of an instance.
     */
    private static final LazyValue<CleanPrefs> HOLDER =
            new LazyValue<CleanPrefs>() {
                @Override
                protected CleanPrefs create() {
                    return createInstance();
                }

                protected CleanPrefs createInstance() {
                    return new CleanPrefs();
                }
            };

    public void setLastCleanTime(long value) {
        putLong("last_clean_time", value);
    }

    public long getLastCleanTime() {
        return getLong("last_clean_time", 0L);
    }

    /**
     * The stored key is "clean_master_frequency", not a name taken from the method.
     */
    public void setAlteRelFrequency(long value) {
        putLong("clean_master_frequency", value);
    }

    public long getAlteRelFrequency() {
        return getLong("clean_master_frequency", 0);
    }

    public void setPreCleanSize(long value) {
        putLong("pre_clean_size", value);
    }

    public long getPreCleanSize() {
        return getLong("pre_clean_size", 0);
    }

    public void setPreCleanLastTime(long value) {
        putLong("pre_clean_last_time", value);
    }

    public long getPreCleanLastTime() {
        return getLong("pre_clean_last_time", 0);
    }

    /**
     * Stores a time under the caller's key.
     */
    public void setProblemStateTime(String key, long value) {
        // A caller key equal to a fixed key above, such as "last_clean_time", overwrites that
        // value.
        putLong(key, value);
    }
}
