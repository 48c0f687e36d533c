/*
 * Polls once a second for screen-on/off changes and keyguard unlocks. When adaptation is needed,
 * it turns each change into a broadcast limited to this app's package. Polling runs on a handler
 * message that reschedules itself; startPolling starts it and stopPolling ends it. The states seen
 * on the previous poll are kept in screenOn and keyguardLocked, so that only changes trigger
 * broadcasts.
 */
package com.special.common.screen;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.special.base.application.BaseApplication;
import com.special.common.break_animation.CleanBroadcaster;
import com.special.common.prefs.AppPrefs;
import com.special.utils.LogUtils;

/**
 * 这个模块主要用来检测锁屏广播的
 */
public class ScreenStateWatcher {

    private static final int POLLING_INTERVAL = 1000;

    private static final int POLLING_MSG = 1000;

    private KeyguardManager keyguardManager;

    private PowerManager powerManager;

    private Context appContext;

    private volatile static ScreenStateWatcher instance;

    /**
     * Assumed on at start, so the first screen-off seen sends an OFF broadcast, while a screen
     * already on sends nothing.
     */
    private boolean screenOn = true;

    /**
     * Starts false, so a device already locked when polling begins sends nothing until it is
     * unlocked.
     */
    private boolean keyguardLocked;

    /**
     * Created without a looper argument, so it binds to the looper of the thread that first calls
     * getInstance; that thread must have a looper.
     */
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == POLLING_MSG) {
                checkScreenState();
                // Rescheduling after each check keeps polling going until stopPolling removes the
                // pending message.
                pollHandler.sendEmptyMessageDelayed(POLLING_MSG, POLLING_INTERVAL);
            }
        }
    };

    private ScreenStateWatcher() {
        appContext = BaseApplication.getAppContext();
    }

    /**
     * Double-checked locking; it relies on the instance field being volatile.
     */
    public static ScreenStateWatcher getInstance() {
        if (instance == null) {
            synchronized (ScreenStateWatcher.class) {
                if (instance == null) {
                    instance = new ScreenStateWatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Each call starts its own chain of messages, so two calls poll twice per interval until
     * stopPolling removes them all.
     */
    public void startPolling() {
        pollHandler.sendEmptyMessageDelayed(POLLING_MSG, POLLING_INTERVAL);
    }

    public void stopPolling() {
        pollHandler.removeMessages(POLLING_MSG);
    }

    private void checkScreenState() {

        // While adaptation is not needed no state is tracked, so changes in that time show up as a
        // single change once checks resume.
        if (!OppoScreenAdapterChecker.needsAdapt()) {
            return;
        }

        // check SCREEN_ON SCREEN_OFF
        if (powerManager == null) {
            powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        }
        boolean isScreenOn = false;

        try {
            isScreenOn = powerManager.isScreenOn();
        } catch (Exception e) {
            // Dropping the cached service makes the next poll fetch it again; the keyguard check
            // is skipped this round.
            powerManager = null;
            return;
        }

        if (isScreenOn != screenOn) {
            screenOn = isScreenOn;
            boolean isProcLive = AppPrefs.getInstance().isAlterelWorkprocessIsForeground();
            // If the work process is not in the foreground, CleanBroadcaster is activated before
            // the broadcast is sent.
            if (!isProcLive) {
                CleanBroadcaster.setActive(appContext, true);
            }

            LogUtils.debug("OppoScreenStateWatcher", "sendBroadcast msg:isScreenOn:" + screenOn);
            Intent intent = new Intent(screenOn ? "ACTION_ALTEREL_SCREEN_ON" : "ACTION_ALTEREL_SCREEN_OFF");
            intent.setPackage(BaseApplication.getAppContext().getPackageName());
            try {
                appContext.sendBroadcast(intent);
            } catch (Exception e) {
            }
        }

        // check USER_PRESENT
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        }
        boolean isKeyguardLocked = keyguardManager.inKeyguardRestrictedInputMode();
        if (isKeyguardLocked != keyguardLocked) {
            keyguardLocked = isKeyguardLocked;
            // Only the change from locked to unlocked is reported; locking sends nothing.
            if (!keyguardLocked) {
                boolean isProcLive = AppPrefs.getInstance().isAlterelWorkprocessIsForeground();
                if (!isProcLive) {
                    CleanBroadcaster.setActive(appContext, true);
                }

                LogUtils.debug("OppoScreenStateWatcher", "sendBroadcast msg:isKeyGuard:" + keyguardLocked);
                Intent intent = new Intent("ACTION_ALTEREL_USER_PRESENT");
                intent.setPackage(appContext.getPackageName());
                try {
                    appContext.sendBroadcast(intent);
                } catch (Exception e) {
                }
            }
        }
    }

}
