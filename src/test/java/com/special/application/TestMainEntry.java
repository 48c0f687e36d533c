package com.special.application;

import android.content.Context;

/**
 * Host set-up for the tests, not app code (Robolectric uses a class named Test + the manifest's application
 * class in its place): MainEntry as a device runs it, each test a fresh process. BaseApplication keeps the
 * first context it is given, which in one JVM would be an earlier test's. (Binding the app's own services is
 * host.ShadowOwnServiceBinding's; the start command runs MainEntry itself.)
 */
public class TestMainEntry extends MainEntry {

    @Override
    protected void attachBaseContext(Context base) {
        appContext = null;
        super.attachBaseContext(base);
    }
}
