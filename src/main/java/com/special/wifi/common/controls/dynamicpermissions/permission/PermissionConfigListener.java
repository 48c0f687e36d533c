/*
 * Callback that receives a PermissionRequestConfig once it is ready.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

public interface PermissionConfigListener {
    void onPermissionConfigReady(PermissionRequestConfig config);
}
