/*
 * ARouter service registered at "/push/service" that exposes push setup through IPushProvider.
 * init does nothing, and registerPush runs the full Umeng initialization directly, without the
 * pre-init step.
 */
package com.special.push.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.connector.router.IPushProvider;
import com.special.push.umeng.PushInitializer;

@Route(path = "/push/service")
public class PushProvider implements IPushProvider {
    @Override
    public void init(Context context) {
    }

    @Override
    public void registerPush() {
        PushInitializer.initUmeng();
    }
}
