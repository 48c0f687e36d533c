/*
 * Looks up the push module's provider through ARouter and asks it to register push; when the
 * lookup gives null, nothing happens.
 */
package com.special.common.push;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.connector.router.IPushProvider;

public class PushHelper {
    /**
     * Registers push through the push module's service ("/push/service").
     */
    public static void initPushService() {
        IPushProvider provider = (IPushProvider) ARouter.getInstance().build("/push/service").navigation();
        if (provider != null) {
            provider.registerPush();
        }
    }
}
