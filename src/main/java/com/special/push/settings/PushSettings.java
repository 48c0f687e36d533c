/*
 * MMKV-backed settings singleton, created on the first getInstance call through LazyValue. It
 * stores one flag recording that the full Umeng initialization has run, which PushInitializer
 * reads to choose between full init and pre-init.
 */
package com.special.push.settings;

import com.special.common.prefs.MmkvPrefsBase;
import com.special.utils.LazyValue;

public class PushSettings extends MmkvPrefsBase {
    private PushSettings() {}

    private static final LazyValue<PushSettings> instanceHolder = new LazyValue<PushSettings>() {
        @Override
        protected PushSettings create() {
            return newInstance();
        }

        protected PushSettings newInstance() {
            return new PushSettings();
        }
    };

    public static PushSettings getInstance() {
        return instanceHolder.get();
    }

    public void setUserInitialized(boolean init) {
        putBoolean("key_push_user_is_init_um", init);
    }

    public boolean isUserInitialized() {
        // Defaults to false, so a fresh install takes the pre-init path.
        return getBoolean("key_push_user_is_init_um", false);
    }
}
