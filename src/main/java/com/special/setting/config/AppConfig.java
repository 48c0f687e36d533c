package com.special.setting.config;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.connector.app.IAppCfgProvider;
import com.special.setting.R;

/**
 * Texts of the about screen that come from the app configuration.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The rights line, naming the company the /app/cfg provider gives as the app's channel. An
     * empty name is used when no provider is registered.
     */
    public CharSequence getConfig(Context context) {
        String company = "";
        IAppCfgProvider provider = (IAppCfgProvider) ARouter.getInstance().build("/app/cfg").navigation();
        if (provider != null) {
            company = provider.getCompanyName(context);
        }
        return context.getString(R.string.set_about_rights_reserved, company);
    }
}
