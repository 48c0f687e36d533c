/*
 * Chooses between full initialization and pre-initialization of Umeng. initPush runs the full init
 * only after a previous full init has set the PushSettings flag; otherwise it only
 * pre-initializes. initUmeng is also called from PushProvider.registerPush. It reads the app key
 * from the "UMMENG_APP_KEY" manifest metadata, initializes with the channel id, enables automatic
 * page collection and sets the flag, so later launches take the full path.
 */
package com.special.push.umeng;

import com.special.base.application.BaseApplication;
import com.special.common.break_animation.ActivityLauncher;
import com.special.push.settings.PushSettings;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class PushInitializer {
    public static void initPush() {
        if (PushSettings.getInstance().isUserInitialized()) {
            // 1、已经初始化过，完全初始化
            initUmeng();
        } else {
            // 2、未初始化过，预初始化
            preInitUmeng();
        }
    }

    public static void initUmeng() {
        // Because of the isInit guard, repeat calls do nothing, including the flag write.
        if (!UMConfigure.isInit) {
            String umKey = ActivityLauncher.getMetaData(BaseApplication.getAppContext(), "UMMENG_APP_KEY");
            // The channel id is turned into a String by concatenation, while preInitUmeng passes
            // it unchanged.
            UMConfigure.init(BaseApplication.getAppContext(), umKey, "" + ActivityLauncher.getChannelId(), UMConfigure.DEVICE_TYPE_PHONE, null);

            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//统计模式

            PushSettings.getInstance().setUserInitialized(true);
        }
    }

    private static void preInitUmeng() {
        String umKey = ActivityLauncher.getMetaData(BaseApplication.getAppContext(), "UMMENG_APP_KEY");
        UMConfigure.preInit(BaseApplication.getAppContext(), umKey, ActivityLauncher.getChannelId());
    }
}
