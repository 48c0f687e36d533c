package com.special.common.config;

import com.special.common.break_animation.ActivityLauncher;

public class ChannelInfo {
    /**
     * The numeric id of the channel the app was shipped through.
     */
    public static int getOperatorCode() {
        return ActivityLauncher.getCount();
    }
}
