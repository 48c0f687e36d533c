package com.special.home.service;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.special.connector.home.IHomeProvider;

/**
 * Registered with ARouter under /home/service, so other modules open home through IHomeProvider.
 */
@Route(path = "/home/service")
public class HomeServiceImpl implements IHomeProvider {

    @Override
    public void init(Context context) {
    }

    @Override
    public void showHome(Activity activity) {
        ARouter.getInstance().build("/home/HomeActivity").navigation(activity);
    }
}
