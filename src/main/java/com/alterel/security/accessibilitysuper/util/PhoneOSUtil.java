package com.alterel.security.accessibilitysuper.util;

import java.lang.reflect.Method;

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
        String miui = prop("ro.miui.ui.version.name");
        if (!miui.isEmpty()) {
            return new Data("MIUI", miui);
        }
        String vivo = prop("ro.vivo.os.build.display.id");
        if (vivo.isEmpty() && !prop("ro.vivo.os.version").isEmpty()) {
            vivo = "funtouch os_" + prop("ro.vivo.os.version");
        }
        if (!vivo.isEmpty()) {
            return new Data("VIVO", vivo);
        }
        String emui = prop("ro.build.version.emui");
        if (!emui.isEmpty()) {
            return new Data("EMUI", emui);
        }
        return new Data("ANDROID", android.os.Build.VERSION.RELEASE == null ? "" : android.os.Build.VERSION.RELEASE);
    }

    private static String prop(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
