package com.special.connector.app;

import android.content.Context;

import com.special.connector.ICommon;

/**
 * Supplies the process name, channel, version and app key for a context. refresh reloads the app
 * config.
 */
public interface IAppCfgProvider extends ICommon {
    /**
     * 获取进程名称
     */
    String getProcessName(Context context);

    /**
     * 获取渠道
     */
    String getAppChannel(Context context);

    /**
     * 获取版本号
     */
    String getAppVersion(Context context);

    /**
     * 获取APPKEY
     */
    String getAppKey(Context context);

    /**
     * 刷新APP配置
     */
    void refresh();
}
