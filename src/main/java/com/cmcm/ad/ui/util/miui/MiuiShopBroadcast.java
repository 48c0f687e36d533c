/*
 * Receiver for the market app's install-result broadcast. It forwards the error code and package
 * name to the manager during the synchronous pre-receive phase.
 */
package com.cmcm.ad.ui.util.miui;

import android.content.Context;
import android.content.Intent;

public class MiuiShopBroadcast extends CMBaseReceiver {

    public MiuiShopBroadcast() {
        super();
    }

    @Override
    public void onPreReceive(final Context context, final Intent intent) {
        if ("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT".equals(intent.getAction())) {
            // -1 is used when the extra is absent. The package name may be null, and both values
            // are passed on unchanged.
            int errorCode = intent.getIntExtra("errorCode", -1);
            String packageName = intent.getStringExtra("packageName");
            MiuiShopManager.getInstance().onInstallResult(errorCode, packageName);
        }
    }
}
