package com.alterel.security.accessibilitysuper.common;

import android.content.Context;

/**
 * The application context the accessibility library works with, set once by its host.
 */
public class ApplicationContextInstance {

    private static final ApplicationContextInstance INSTANCE = new ApplicationContextInstance();

    private Context context;

    private ApplicationContextInstance() {
    }

    public static ApplicationContextInstance getInstance() {
        return INSTANCE;
    }

    public void initContext(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return context;
    }
}
