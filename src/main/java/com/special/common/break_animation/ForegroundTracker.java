/*
 * Counts started activities in the current process to decide whether that process is in the
 * foreground, and stores the answer in preferences under one flag for the UI process and another
 * for the worker process. registerLifecycle should be called once per process at startup: it
 * clears that process's flag, then registers callbacks that share the static activityCount. A
 * start that takes the count from 0 to 1 sets the flag and broadcasts the foreground action. A
 * stop that brings it back to 0 clears the flag, and broadcasts the background action only when
 * the other process's flag was already false.
 */
package com.special.common.break_animation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.special.base.process.AppFlags;
import com.special.common.prefs.AppPrefs;
import com.special.common.version.AppStorage;
import com.special.utils.Logger;

public class ForegroundTracker {
    /**
     * Activities started and not yet stopped in this process; being static, each process keeps its
     * own count, changed only by the two callbacks below.
     */
    public static int activityCount = 0;
    /**
     * Broadcast actions are the package-derived prefix plus a suffix; receivers must register for
     * exactly these strings.
     */
    private static final String foregroundAction = AppStorage.getPackageName3()
            + ".foreground";
    private static final String backgroundAction = AppStorage.getPackageName3()
            + ".background";


    public static void registerLifecycle(Application app){

        // Preferences outlive the process, so the flag is reset here to keep a stale true from a
        // process that died in the foreground from being read as current.
        if (AppFlags.isUiProcess()){
            //UI进程的前后台标记设置为false
            AppPrefs.getInstance().setAlterelIsForeground(false);
        }

        if (AppFlags.isWorkerProcess()){
            AppPrefs.getInstance().setAlterelWorkprocessIsForeground(false);
        }

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if(activity!=null){
                    // Activities whose local class name contains this text are skipped in both
                    // start and stop, so they never move the count and the two callbacks stay
                    // balanced.
                    if (activity.getLocalClassName().contains("KeepTaskOnepxActivity")){
                        return;
                    }
                        Logger.errorWithTag("Assistant", "onActivityStarted:"
                                + activity.getLocalClassName() + "  count:" + activityCount);

                    if (AppFlags.isUiProcess()){
                        // Example: the first start sees count 0, sets the flag, broadcasts
                        // foreground and leaves count 1; a second activity starting raises it to 2
                        // with no broadcast.
                        if (activityCount == 0) {
                            //第一次回到前台
                            AppPrefs.getInstance().setAlterelIsForeground(true);
                            Logger.errorWithTag("Assistant", "UI在前台："
                                    + "onActivityStarted:" + activity.getLocalClassName() + "  count:" + activityCount);
                            sendStateBroadcast(activity, foregroundAction);
                        }
                        activityCount++;
                    }else if (AppFlags.isWorkerProcess()){
                        // Same 0 to 1 rule as the UI branch, but on the worker's own flag.
                        if (activityCount == 0){
                            AppPrefs.getInstance().setAlterelWorkprocessIsForeground(true);
                            Logger.errorWithTag("Assistant", "Worker在前台："
                                    + "onActivityStarted:" + activity.getLocalClassName() + "  count:" + activityCount);
                            sendStateBroadcast(activity, foregroundAction);
                        }
                        activityCount++;
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if(activity!=null){
                    if (activity.getLocalClassName().contains("KeepTaskOnepxActivity")){
                        return;
                    }
                        Logger.errorWithTag("Assistant", "onActivityStopped:"
                                + activity.getLocalClassName() + "  count:" + activityCount);

                    if (AppFlags.isUiProcess()) {
                        // The worker flag is read before this process changes anything, and
                        // decides below whether the app as a whole has gone to the background.
                        boolean isWorkerForeground = AppPrefs.getInstance().isAlterelWorkprocessIsForeground(); //获取worker的前后台

                        // Example: with two activities started, the first stop leaves 1 and
                        // nothing changes; the second leaves 0 and this process is marked
                        // background.
                        activityCount--;
                        if (activityCount == 0) {//最后一个退到后台
                            AppPrefs.getInstance().setAlterelIsForeground(false);
                            Logger.errorWithTag("Assistant", "UI在后台："
                                    + "onActivityStopped:" + activity.getLocalClassName() + "  count:" + activityCount);
                            // The background broadcast is held back while the worker process still
                            // reports foreground, so it goes out only when neither process has a
                            // started activity.
                            if (!isWorkerForeground) {
                                sendStateBroadcast(activity, backgroundAction);
                            }
                        }
                    }else if (AppFlags.isWorkerProcess()){
                        // Mirror of the UI branch: the UI flag decides whether this process's
                        // background change is also broadcast.
                        boolean isUiForeground = AppPrefs.getInstance().isAlterelIsForeground();
                        activityCount--;
                        if (activityCount == 0) {
                            Logger.errorWithTag("Assistant", "Worker在后台："
                                    + "onActivityStopped:" + activity.getLocalClassName() + "  count:" + activityCount);
                            AppPrefs.getInstance().setAlterelWorkprocessIsForeground(false);
                            if (!isUiForeground) {
                                sendStateBroadcast(activity, backgroundAction);
                            }
                        }
                    }
                }

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }


            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /***
     * 当应用回到前台或者回到后台发送app状态广播
     */
    private static void sendStateBroadcast(Activity activity, String action) {
        // The intent carries only the action, no extras or target, and is sent through the
        // activity that triggered the change.
        Intent intent = new Intent();
        intent.setAction(action);
        activity.sendBroadcast(intent);
    }
}
