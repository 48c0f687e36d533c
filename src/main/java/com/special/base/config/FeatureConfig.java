/*
 * Passes on AppFlags.isEnabled, which returns true in this build.
 */
package com.special.base.config;

import com.special.base.process.AppFlags;

public class FeatureConfig {
    public static boolean isEnabled() {
        return AppFlags.isEnabled();
    }
}
