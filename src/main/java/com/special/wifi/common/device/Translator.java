/*
 * Singleton whose translate forwards to a Backend that resolves names against the files directory
 * of ContextHolder's context, read on every call. Only the path string is built; nothing is
 * created or checked on disk.
 */
package com.special.wifi.common.device;

import com.special.wifi.common.safe.bridge.ContextHolder;

import java.io.File;

public class Translator {
    public interface Backend {
        String translate(String text);
    }

    private static class InstanceHolder {
        public static final Translator INSTANCE = new Translator();
    }

    private Backend backend = new Backend() {
        @Override
        public String translate(String text) {
            return new File(ContextHolder.getContext().getFilesDir(), text).getPath();
        }
    };

    public static Translator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String translate(String text) {
        // a data file name becomes its path in the app's files folder
        return this.backend.translate(text);
    }
}
