package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.content.Context;

/**
 * Holds the Context given at construction and returns it unchanged from getContext;
 * PermissionRequestConfig is a subtype of it.
 */
public class ContextHolder {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
