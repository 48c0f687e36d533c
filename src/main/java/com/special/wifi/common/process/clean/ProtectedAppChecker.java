package com.special.wifi.common.process.clean;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells apps that hold a signed-in account on the device, whose processes the boost keeps.
 */
public class ProtectedAppChecker {
    private final Set<String> accountPackages = new HashSet<>();

    /**
     * Reads the accounts once: the packages of the authenticators that have at least one account.
     */
    public ProtectedAppChecker(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            Set<String> usedTypes = new HashSet<>();
            for (Account account : accountManager.getAccounts()) {
                usedTypes.add(account.type);
            }
            for (AuthenticatorDescription description : accountManager.getAuthenticatorTypes()) {
                if (usedTypes.contains(description.type)) {
                    accountPackages.add(description.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 when the package holds an account, 1 otherwise.
     */
    public int checkPackage(String packageName) {
        return accountPackages.contains(packageName) ? 0 : 1;
    }
}
