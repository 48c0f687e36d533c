/*
 * Marks a process as matched at level 0 with a "UnuesdSvc" tag when its packages are configured as
 * possibly inactive, none of them owns a listed service and its oom_adj passes the default
 * threshold. The service list is fetched once in the constructor, so every check on one instance
 * compares against that same snapshot.
 */
package com.special.wifi.common.process.rule;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.wifi.common.boost.scan.AppTag;
import com.special.wifi.common.process.clean.ProcessConfig;
import com.special.wifi.common.process2.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

public class UnusedServiceCheck extends ProcessRule {
    private List<RunningServiceInfo> runningServices = null;

    public UnusedServiceCheck(Context context) {
        super(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // At most 256 services are listed. Any exception leaves the list null, which makes
            // check return the seed copy untouched.
            this.runningServices = am.getRunningServices(256);
        } catch (Exception e) {
            this.runningServices = null;
        }
    }

    @Override
    public RuleResult check(RunningAppProcessInfo newProcess, RuleResult seedResult) {
        RuleResult result = new RuleResult(seedResult);
        if ((newProcess.pkgList == null) || (this.runningServices == null)
                || (this.runningServices.size() == 0)) {
            return result;
        }

        // packages that may be inactive in this batch
        ArrayList<String> possibleInactives = new ArrayList<String>();
        for (String packageName : newProcess.pkgList) {
            // Only packages whose flexible value is 4 are candidates; if there are none, the
            // process is left as seeded.
            if (ProcessConfig.getInstance().getFlexibleValue(packageName) == 4) {
                possibleInactives.add(packageName);
            }
        }
        if (possibleInactives.size() == 0) {
            return result;
        }

        int matchedServiceCount = 0;
        for (RunningServiceInfo serviceInfo : this.runningServices) {
            for (String pkgName : possibleInactives) {
                // Package names are compared ignoring case, and the break counts each service once
                // even if several candidates match it. For example, candidates a and b with one
                // running service of a give a count of 1, which skips the oom_adj test.
                if (pkgName.equalsIgnoreCase(serviceInfo.service.getPackageName())) {
                    matchedServiceCount++;
                    break;
                }
            }
        }

        if (matchedServiceCount == 0) {
            /*
             * if no package has a running service,
             * check if the process has an oom_adj not below the default
             */
            int oomAdj = ProcessInfo.readOomAdj(newProcess.pid);
            boolean check = oomAdj >= ProcessInfo.defaultOomAdj;

            if (check) {
                result.level = 0;
                result.matched = 1;
                result.tag = new AppTag();
                result.tag.packageName = "UnuesdSvc";
                result.tag.kind = 1;
            }
        }
        return result;
    }
}
