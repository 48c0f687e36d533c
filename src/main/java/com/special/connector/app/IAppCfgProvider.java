package com.special.connector.app;

import android.content.Context;

import com.special.connector.ICommon;

/**
 * Supplies the app name, company name, user agreement URL and privacy policy URL for a context.
 * refresh reloads the app config.
 */
public interface IAppCfgProvider extends ICommon {
    /**
     * 获取应用名称
     */
    String getAppName(Context context);

    /**
     * 获取公司名称
     */
    String getCompanyName(Context context);

    /**
     * 获取用户协议地址
     */
    String getUserAgreementUrl(Context context);

    /**
     * 获取隐私政策地址
     */
    String getPrivacyPolicyUrl(Context context);

    /**
     * 刷新APP配置
     */
    void refresh();
}
