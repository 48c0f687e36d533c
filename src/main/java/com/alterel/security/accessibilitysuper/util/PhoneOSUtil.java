/*
 * Names the phone's system and its version from system properties, checked in the order MIUI,
 * VIVO, EMUI, with the Android release as fallback. getData returns them as an immutable Data
 * pair.
 */
package com.alterel.security.accessibilitysuper.util;

import com.special.utils.SystemProperties2;

/**
 * The maker's system and its version as the shortcut guide matches them: MIUI ("v8"), VIVO
 * ("funtouch os_3.0"), EMUI ("emotionui_4.1"), else ANDROID with the Android version.
 */
public final class PhoneOSUtil {

    public static final class Data {
        private final String os;
        private final String ver;

        Data(String os, String ver) {
            this.os = os;
            this.ver = ver;
        }

        public String getOs() {
            return os;
        }

        public String getVer() {
            return ver;
        }
    }

    private PhoneOSUtil() {
    }

    public static Data getData() {
        String miui = SystemProperties2.getProperty("ro.miui.ui.version.name");
        if (!miui.isEmpty()) {
            return new Data("MIUI", miui);
        }
        String vivo = SystemProperties2.getProperty("ro.vivo.os.build.display.id");
        // Without a display id, a bare os.version such as 3.0 becomes funtouch os_3.0.
        if (vivo.isEmpty() && !SystemProperties2.getProperty("ro.vivo.os.version").isEmpty()) {
            vivo = "funtouch os_" + SystemProperties2.getProperty("ro.vivo.os.version");
        }
        if (!vivo.isEmpty()) {
            return new Data("VIVO", vivo);
        }
        String emui = SystemProperties2.getProperty("ro.build.version.emui");
        if (!emui.isEmpty()) {
            return new Data("EMUI", emui);
        }
        // Reached only when none of the maker properties is set. A null release becomes an empty
        // version.
        return new Data("ANDROID", android.os.Build.VERSION.RELEASE == null ? "" : android.os.Build.VERSION.RELEASE);
    }
}
