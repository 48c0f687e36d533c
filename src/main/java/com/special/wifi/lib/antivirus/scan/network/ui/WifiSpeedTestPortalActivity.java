package com.special.wifi.lib.antivirus.scan.network.ui;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.common.break_animation.ActivityLauncher;

/**
 * The Wi-Fi speed-up entry (home card, guide dialog, the Wi-Fi shortcut): the speed test with its
 * default page type, which ends on the Wi-Fi boost page, or on the choose-another-Wi-Fi dialog
 * when there is no network.
 */
@Route(path = "/wifi/WifiSpeedTestPortalActivity")
public class WifiSpeedTestPortalActivity extends WifiSpeedTestActivity {

    public static void launch(Context context, int enterFrom) {
        Intent intent = new Intent(context, WifiSpeedTestPortalActivity.class);
        intent.putExtra("enter_from", enterFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivity(context, intent);
    }
}
