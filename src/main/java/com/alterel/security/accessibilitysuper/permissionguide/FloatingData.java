package com.alterel.security.accessibilitysuper.permissionguide;

/**
 * A guide waiting to be shown by the transparent guide screen, under its float type.
 */
public class FloatingData {
    private final int type;
    private final PermissionGuideCallback callback;

    public FloatingData(int type, PermissionGuideCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    public int getType() {
        return type;
    }

    public PermissionGuideCallback getCallback() {
        return callback;
    }
}
