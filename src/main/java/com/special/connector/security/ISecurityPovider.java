/*
 * Provider contract to run a security scan for a context and to fix one issue by its integer id.
 */
package com.special.connector.security;

import android.content.Context;

import com.special.connector.ICommon;

public interface ISecurityPovider extends ICommon {
    void scanSecurity(Context context);
    void fixSecurityIssue(Context context, int issueId);
}
