package com.special.wifi.common.controls.dynamicpermissions.permission;

import androidx.fragment.app.FragmentActivity;

/**
 * Builds a PermissionRequestConfig for the given permission names and passes it to a new
 * PermissionSettingsLauncher.
 */
public class PermissionHelper2 {

    /**
     * 请求权限
     */
    public static void requestPermissions(final FragmentActivity activity, String... names) {
        // 跳转权限设置引导页
        PermissionRequestBuilder builder = new PermissionRequestBuilder(activity);
        // Throws IllegalArgumentException when names is empty or holds a permission with no label,
        // and the launcher is then never reached.
        PermissionRequestConfig config = builder.build(activity, names);
        new PermissionSettingsLauncher().accept(config);
    }
}
