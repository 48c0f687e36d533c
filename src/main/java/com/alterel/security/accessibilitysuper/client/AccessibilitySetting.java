package com.alterel.security.accessibilitysuper.client;

/**
 * What an AccessibilityClient run is for: the scene that asked for it.
 */
public class AccessibilitySetting {

    private int scene;

    public void initSetting(int scene) {
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }
}
