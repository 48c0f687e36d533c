package com.special.common.feature;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

/**
 * Whether the photo recovery feature is offered; the cloud config can turn it off.
 */
public enum PhotoRecoverySwitch {
    INSTANCE;

    public boolean isEnabled() {
        return CloudConfig.getBooleanValue(9, "cloud_recommend_config", "photo_recovery_switch", true);
    }
}
