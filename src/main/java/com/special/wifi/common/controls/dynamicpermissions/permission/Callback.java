package com.special.wifi.common.controls.dynamicpermissions.permission;

/**
 * Single-method consumer of a ContextHolder subtype; PermissionSettingsLauncher implements it for
 * PermissionRequestConfig.
 */
public interface Callback<T extends ContextHolder> {
    void accept(T t);
}
