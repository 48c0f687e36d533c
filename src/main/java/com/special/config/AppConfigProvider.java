/*
 * Supplies app-level settings through IAppCfgProvider, reading each string from the given
 * context's resources. refresh re-runs the application's onInitialize.
 */
package com.special.config;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alterel.lite_cn.R;
import com.special.base.application.BaseApplication;
import com.special.connector.app.IAppCfgProvider;

/**
 * Registered with ARouter under "/app/cfg", so callers can look the provider up by that path.
 */
@Route(path = "/app/cfg")
public class AppConfigProvider implements IAppCfgProvider {

    @Override
    public String getCompanyName(Context context) {
        return context.getResources().getString(R.string.company_name);
    }

    @Override
    public String getPrivacyPolicyUrl(Context context) {
        return context.getResources().getString(R.string.privacy_policy_url);
    }

    @Override
    public String getUserAgreementUrl(Context context) {
        return context.getResources().getString(R.string.user_agrement_url);
    }

    @Override
    public String getAppName(Context context) {
        // The app name is read from the home module's R class, not from the R class the other
        // getters use.
        return context.getResources().getString(com.special.home.R.string.app_real_name);
    }

    /**
     * Nothing to set up, since every getter reads resources when it is called.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void refresh() {
        BaseApplication.getInstance().onInitialize();
    }

}
