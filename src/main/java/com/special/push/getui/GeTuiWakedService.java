/*
 * Service registered with WusManager as the one kept running. It only logs onCreate and
 * onStartCommand and returns whatever EnhService decides.
 */
package com.special.push.getui;

import android.content.Intent;

import com.sdk.plus.EnhService;
import com.special.utils.Logger;

public class GeTuiWakedService extends EnhService {
    @Override
    public void onCreate() {
        Logger.debug("GeTuiWakedService  onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("GeTuiWakedService  onStartCommand  intent:" + intent);
        return super.onStartCommand(intent, flags, startId);
    }
}
