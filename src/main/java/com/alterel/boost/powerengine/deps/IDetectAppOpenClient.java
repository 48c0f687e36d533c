package com.alterel.boost.powerengine.deps;

import com.alterel.utilext.AppInfo;

import java.util.Map;

/**
 * Tells the engine which app is in front and when apps were last opened.
 */
public interface IDetectAppOpenClient {
    String getForegroundPackage();

    long getLastOpenTime(String packageName);

    Map<String, AppInfo> getAllOpenedAppInfo();
}
