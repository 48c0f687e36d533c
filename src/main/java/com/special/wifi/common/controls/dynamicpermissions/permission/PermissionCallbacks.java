package com.special.wifi.common.controls.dynamicpermissions.permission;

import java.util.Map;

/**
 * Callbacks of the runtime-permission request.
 */
public class PermissionCallbacks {

    /**
     * Receives each requested permission's state, keyed by permission name.
     */
    public interface ResultListener {
        void setResultListener(Map<String, PermissionEntity> states);
    }
}
