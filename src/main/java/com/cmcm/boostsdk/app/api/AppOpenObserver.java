package com.cmcm.boostsdk.app.api;

import com.alterel.boost.powerengine.deps.IDetectAppOpenClient;

/**
 * Observer to detect opened apps.
 */
public interface AppOpenObserver extends IDetectAppOpenClient {

    /**
     * Get package name of foreground application.
     *
     * @return package name
     */
    String getForegroundPackage();

    /**
     * Get latest open time of an application.
     *
     * @param packageName package name of app
     * @return latest open time
     */
    long getLastOpenTime(String packageName);
}
