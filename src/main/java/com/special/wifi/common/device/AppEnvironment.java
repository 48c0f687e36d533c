/*
 * Lazily built singleton that captures ContextHolder's context once, on first getInstance, and
 * hands out that context and its package manager.
 */
package com.special.wifi.common.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.special.wifi.common.safe.bridge.ContextHolder;

import java.util.Locale;

public class AppEnvironment {
    private static class InstanceHolder {
        public static final AppEnvironment INSTANCE = new AppEnvironment();
    }

    private Context context = ContextHolder.getContext();
    private Locale locale = null;

    public static AppEnvironment getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Context getContext() {
        return this.context;
    }

    public PackageManager getPackageManager() {
        // Returns null instead of throwing when ContextHolder had no context at construction; the
        // field is never reassigned later.
        return (this.context == null) ? null : this.context.getPackageManager();
    }
}
