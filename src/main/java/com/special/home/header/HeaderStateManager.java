package com.special.home.header;

import com.special.home.feature.LockerSettings;

/**
 * Keeps the home header's button state where the rest of the app reads it.
 */
public class HeaderStateManager {

    private static final HeaderStateManager INSTANCE = new HeaderStateManager();

    private HeaderStateManager() {
    }

    public static HeaderStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The clean button's red state is stored in LockerSettings, the same flag the junk header and
     * the junk card write.
     */
    public void setCleanButtonRed(boolean red) {
        LockerSettings.getInstance().setCleanButtonRed(red);
    }
}
