/*
 * Collects once, at construction, the names of packages that declare a receiver for the push
 * RECEIVE action, disabled receivers included. After that it answers membership by name.
 */
package com.alterel.boost.powerengine.process.clond;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The packages that receive push messages (a receiver for the push RECEIVE broadcast); those may
 * wake themselves, so the cloud is told.
 */
public class GcmBroadcastQuery {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Set<String> packages = new HashSet<String>();

    public GcmBroadcastQuery(Context context) {
        // A null context leaves the set empty, so isMatch is false for every package.
        if (context == null) {
            return;
        }
        try {
            // GET_DISABLED_COMPONENTS makes the package manager list disabled receivers as well.
            // Any exception leaves whatever was gathered so far.
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(
                    new Intent(ACTION_RECEIVE), PackageManager.GET_DISABLED_COMPONENTS);
            if (receivers != null) {
                for (ResolveInfo info : receivers) {
                    if (info.activityInfo != null && info.activityInfo.packageName != null) {
                        packages.add(info.activityInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
            // no receivers known
        }
    }

    public boolean isMatch(String pkgName) {
        // The set keeps each package once, however many receivers it declares; a null name never
        // matches.
        return pkgName != null && packages.contains(pkgName);
    }
}
