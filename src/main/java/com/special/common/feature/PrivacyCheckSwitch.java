package com.special.common.feature;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

/**
 * Whether the privacy check feature is offered; the cloud config can turn it off.
 */
public enum PrivacyCheckSwitch {
    INSTANCE;

    public boolean isEnabled() {
        return CloudConfig.getBooleanValue(9, "cloud_recommend_config", "privacy_check_switch", true);
    }
}
