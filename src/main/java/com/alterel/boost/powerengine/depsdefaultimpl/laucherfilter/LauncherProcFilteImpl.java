package com.alterel.boost.powerengine.depsdefaultimpl.laucherfilter;

import android.content.Context;
import android.text.TextUtils;

/**
 * Keeps the home screen the user is running out of the boost list.
 */
public class LauncherProcFilteImpl {
    private final Context context;

    public LauncherProcFilteImpl(Context context) {
        this.context = context;
    }

    /**
     * Whether pkgName is the launcher in use (the locked default, or else the launcher process
     * with the lowest oom adj).
     */
    public boolean isFilter(String pkgName) {
        if (TextUtils.isEmpty(pkgName) || context == null) {
            return false;
        }
        String launcher = LauncherUtil.getInst().getCurrentLauncherName(false, context);
        return pkgName.equals(launcher);
    }
}
