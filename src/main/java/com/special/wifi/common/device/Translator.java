package com.special.wifi.common.device;

public class Translator {
    public interface Backend {
        String translate(String text);
    }

    private static class InstanceHolder {
        public static final Translator INSTANCE = new Translator();
    }

    private Backend backend;

    public static Translator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String translate(String text) {
        // backend is not null-checked and must be set before translate is called.
        return this.backend.translate(text);
    }
}
