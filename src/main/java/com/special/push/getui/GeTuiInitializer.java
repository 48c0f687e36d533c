/*
 * Registers the activity and the service that the push SDK wakes, then initializes WusManager with
 * the application context. startTime is read by both wake receivers to tell whether a wake came
 * within 10 seconds of this call.
 */
package com.special.push.getui;

import com.sdk.plus.WusManager;
import com.special.base.application.BaseApplication;
import com.special.utils.Logger;

public class GeTuiInitializer {
    public static long startTime = System.currentTimeMillis();
    public static void initGeTui() {
        // Reset here so the 10-second window counts from initialization rather than from class
        // loading.
        startTime = System.currentTimeMillis();
        // 1.只注册一个用于接收拉起用的Activity
        WusManager.getInstance().registerUserActivity(GeTuiInvokeActivity.class);
        // 2.只注册一个用于维持应用存活用的Service
        WusManager.getInstance().registerUserService(GeTuiWakedService.class);

        // Init exceptions are printed and dropped; the registrations above remain in place.
        try {
            // 3.开启拉活。
            WusManager.getInstance().init(BaseApplication.getAppContext());
            Logger.debug("初始化GeTui SDK");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
