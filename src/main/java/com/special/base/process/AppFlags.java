package com.special.base.process;

import android.text.TextUtils;

import com.alterel.lite_cn.BuildConfig;

/**
 * Which of the app's processes this is, set once from the process name in
 * MainEntry.attachBaseContext, plus the build's switches. The main (UI) process has no suffix; the
 * others are ":service" and ":worker".
 */
public class AppFlags {
    private static String processName;
    private static boolean mainProcess;
    private static boolean serviceProcess;
    private static boolean workerProcess;

    public static void setProcessName(String name) {
        processName = name;
        mainProcess = !TextUtils.isEmpty(name) && !name.contains(":");
        serviceProcess = name != null && name.endsWith(":service");
        workerProcess = name != null && name.endsWith(":worker");
    }

    public static String getProcessName() {
        return processName;
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }

    /**
     * The main process is the one that shows the UI.
     */
    public static boolean isUiProcess() {
        return mainProcess;
    }

    public static boolean isServiceProcess() {
        return serviceProcess;
    }

    public static boolean isWorkerProcess() {
        return workerProcess;
    }

    /**
     * Download tips are shown from whichever of the two UI-capable processes this is.
     */
    public static boolean isUiDialogEnabled() {
        return mainProcess;
    }

    public static boolean isWorkDialogEnabled() {
        return workerProcess;
    }

    /**
     * The app's own features (popups, reports, scheduled checks) are on in this build.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isReportEnabled() {
        return isEnabled();
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isTest() {
        return "test".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isBeta() {
        return "beta".equals(BuildConfig.BUILD_TYPE);
    }
}
