/*
 * Holds a set of home-screen packages that callers can test package names against.
 */
package com.special.wifi.common.process.clean;

import android.content.Context;

import com.special.wifi.common.task.callback.Callback;

import java.util.HashSet;
import java.util.Set;

public class ProcessGuard {
    static int limit = 9;
    private Callback resource;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (resource != null) {
            resource.onDone();
        }
    }
    public static class WhiteList {
        private Set<String> packages = new HashSet<String>();

        public WhiteList(Context context) {
            packages = com.special.wifi.common.process.HomeLauncherDetector.getHomeApps(context);
            // com.lbe.security stays in the set only when the detector reports it as the current
            // home package; otherwise it is dropped.
            if (packages.contains("com.lbe.security") &&
                    !"com.lbe.security".equals(com.special.wifi.common.process.HomeLauncherDetector.getInstance().getHomePackage(false))) {
                packages.remove("com.lbe.security");
            }
        }

        public boolean isWhitelisted(String packageName) {
            return packages.contains(packageName);
        }
    }
}
