package com.alterel.keniu.security;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The clean engine's view of the application: the application context, made once by the
 * program's start, and reachable from the engine's classes through getInstance.
 */
public class MoSecurityApplication extends ContextWrapper {
    private static MoSecurityApplication instance;

    public MoSecurityApplication(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        instance = this;
    }

    public static MoSecurityApplication getInstance() {
        return instance;
    }

    /** the application context, or null before the program's start made the instance */
    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /**
     * The locale the phone is set to.
     */
    public Locale GetPhoneLocale() {
        Configuration config = getResources().getConfiguration();
        return config.locale != null ? config.locale : Locale.getDefault();
    }
}
