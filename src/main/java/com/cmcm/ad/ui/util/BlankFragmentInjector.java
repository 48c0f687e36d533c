/*
 * Attaches a headless AdLifeCycleFragment to an activity so callers can follow that activity's
 * lifecycle. The Context overload unwraps ContextWrapper layers until it reaches an Activity. Both
 * overloads return null off the main thread, and the Activity path also returns null for a
 * finishing or destroyed activity.
 */
package com.cmcm.ad.ui.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cmcm.ad.ui.gtdlifecycle.AdLifeCycleFragment;

public class BlankFragmentInjector {

    public static AdLifeCycleFragment getFragment(@NonNull Activity activity) {
        if (isMainThread() && isActivityAlive(activity)) {
            // A new fragment is created and added on every call; no existing fragment is looked up
            // by the tag.
            return addFragment(activity.getFragmentManager());
        }
        return null;
    }

    public static AdLifeCycleFragment getFragment(@NonNull Context context) {
        if (isMainThread()) {
            if (context instanceof Activity) {
                return getFragment((Activity) context);
            }
            if (context instanceof ContextWrapper) {
                ContextWrapper cw = (ContextWrapper) context;
                // Recurses through nested wrappers; a Context that is neither an Activity nor a
                // wrapper ends the chain with null.
                return getFragment(cw.getBaseContext());
            }
        }
        return null;
    }

    private static AdLifeCycleFragment addFragment(FragmentManager manager) {
        AdLifeCycleFragment fragment = new AdLifeCycleFragment();
        // commitAllowingStateLoss avoids an exception if state was already saved, but the commit
        // is asynchronous, so the returned fragment is not yet attached.
        manager.beginTransaction().add(fragment, "cmcm.ad.blankfragment").commitAllowingStateLoss();
        return fragment;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

}
