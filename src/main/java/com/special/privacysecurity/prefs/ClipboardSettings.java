/*
 * Lazily created singleton over the preferences base class that stores one flag,
 * key_clipboard_first, which reads as true until setClipboardFirst stores another value.
 */
package com.special.privacysecurity.prefs;

import com.special.common.prefs.MmkvPrefsBase;
import com.special.utils.LazyValue;

public class ClipboardSettings extends MmkvPrefsBase {
    
    /**
     * Builds the single instance on the first getInstance call, and the private constructor keeps
     * other code from creating more.
     */
    private static final LazyValue<ClipboardSettings> sHolder =
        new LazyValue<ClipboardSettings>() {
            @Override
            protected ClipboardSettings create() {
                return createInstance();
            }

            protected ClipboardSettings createInstance() {
                return new ClipboardSettings();
            }
        };

    private ClipboardSettings() {
    }

    public static ClipboardSettings getInstance() {
        return sHolder.get();
    }

    public boolean isClipboardFirst() {
        return getBoolean("key_clipboard_first", true);
    }

    public void setClipboardFirst(boolean first) {
        putBoolean("key_clipboard_first", first);
    }


}
