package com.special.common.break_animation;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's own receivers that the phone became active (screen on or unlocked) while no
 * screen of the worker process was showing.
 */
public class CleanBroadcaster {
    public static final String EXTRA_ACTIVE = "active";

    public static String getAction(Context context) {
        return context.getPackageName() + ".clean_active";
    }

    public static void setActive(Context context, boolean active) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(getAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ACTIVE, active);
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // a failed broadcast is dropped
        }
    }
}
