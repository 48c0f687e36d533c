package com.special.home;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What a test of the home/splash/setting screens needs besides the application (MainEntry, which
 * sets up MMKV and ARouter): ARouter keeps the context of the first application it was
 * initialised with, which in one test JVM is an earlier test's, so it is pointed at this one.
 */
public final class HomeTestEnv {

    private HomeTestEnv() {
    }

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        return app;
    }
}
