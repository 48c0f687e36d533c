/*
 * Registers this class under an ARouter path as the security provider; scan requests open
 * WifiSecurityMainActivity with status 0, fix requests pass the given status, and init does
 * nothing.
 */
package com.ex.security;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.connector.security.ISecurityPovider;

/**
 * Class : SecurityMainRouter
 * Desc  : 整个安全管理模块的路由映射
 */
@Route(path = "/security/SecurityMainActivity")
public class SecurityMainRouter implements ISecurityPovider {
    @Override
    public void scanSecurity(Context context) {
        WifiSecurityMainActivity.start(context, 0);
    }

    @Override
    public void fixSecurityIssue(Context context, int status) {
        WifiSecurityMainActivity.start(context, status);
    }

    @Override
    public void init(Context context) {

    }
}
