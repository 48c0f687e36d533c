/*
 * Looks up an app configuration provider through ARouter at the "/app/cfg" path and returns its
 * privacy policy and user agreement URLs. One lazily created instance is shared, and the provider
 * is resolved on the first getter call and kept for later calls.
 */
package com.special.splash.appcfg;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.connector.app.IAppCfgProvider;
import com.special.utils.LazyValue;

public class AppConfigHelper {

    private static final LazyValue<AppConfigHelper> INSTANCE = new LazyValue<AppConfigHelper>() {
        @Override
        protected AppConfigHelper create() {
            return new AppConfigHelper();
        }
    };

    public static AppConfigHelper getInstance() {
        return INSTANCE.get();
    }

    /**
     * Starts null and is filled by whichever getter runs first; both getters then reuse it.
     */
    IAppCfgProvider provider;

    public String getPrivacyPolicyUrl(Context context) {
        // A null field means no lookup has happened yet, so the provider is fetched by route and
        // cast to IAppCfgProvider.
        if(provider == null)
            provider = (IAppCfgProvider) ARouter.getInstance().build("/app/cfg").navigation();

        // Returns the provider's privacy policy URL.
        return provider.getPrivacyPolicyUrl(context);
    }

    public String getUserAgreementUrl(Context context) {
        if(provider == null)
            provider = (IAppCfgProvider) ARouter.getInstance().build("/app/cfg").navigation();

        // Returns the provider's user agreement URL.
        return provider.getUserAgreementUrl(context);
    }
}
