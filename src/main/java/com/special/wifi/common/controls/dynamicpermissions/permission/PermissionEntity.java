/*
 * Holds one permission's name and numeric state, with helpers that fold the state into granted or
 * permanently denied. A new entity starts at state 1.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

public final class PermissionEntity {

    private String permissionName;
    // 1 = denied, 2 = granted, 3 = permanently denied, 4 = no runtime request needed
    private int permissionState = 1;

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public void setPermissionState(int permissionState) {
        this.permissionState = permissionState;
    }

    /**
     * States 2 and 4 both count as granted, so callers cannot tell a runtime grant from a device
     * that needs no runtime request.
     */
    public boolean isGranted() {
        return permissionState == 2
                || permissionState == 4;
    }

    public boolean isPermanentlyDenied() {
        return permissionState == 3;
    }

    @Override
    public String toString() {
        return "DynamicPermissionEntity{" +
                "permissionName='" + permissionName + '\'' +
                ", permissionState=" + permissionState +
                '}';
    }
}
