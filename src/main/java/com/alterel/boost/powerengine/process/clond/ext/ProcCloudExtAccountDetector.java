/*
 * Builds a set of md5 keys once, at construction: one for each package that provides the
 * authenticator of an account type present on the device. It then answers "c_ac" by comparing 1
 * (package in the set) or 0 with the item's expected value.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import com.alterel.utilext.Md5Util;

import java.util.HashSet;
import java.util.Set;

/**
 * Operand "c_ac": whether an account of the package is signed in.
 */
public class ProcCloudExtAccountDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {
    private final Set<String> accountPkgMd5s = new HashSet<String>();

    public ProcCloudExtAccountDetector(Context context) {
        if (context == null) {
            return;
        }
        // Any exception from the account service leaves the set empty, so every package then
        // compares as 0.
        try {
            AccountManager am = AccountManager.get(context);
            Set<String> types = new HashSet<String>();
            for (Account account : am.getAccounts()) {
                types.add(account.type);
            }
            // An authenticator with no existing account of its type is skipped, so its package
            // gives 0.
            for (AuthenticatorDescription auth : am.getAuthenticatorTypes()) {
                if (types.contains(auth.type)) {
                    accountPkgMd5s.add(Md5Util.getStringMd5(auth.packageName));
                }
            }
        } catch (Exception e) {
            // no accounts known
        }
    }

    @Override
    public boolean accept(String operand) {
        return "c_ac".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        return ProcCloudRuleUtil.compare(accountPkgMd5s.contains(pkgNameMd5) ? 1 : 0, item);
    }
}
