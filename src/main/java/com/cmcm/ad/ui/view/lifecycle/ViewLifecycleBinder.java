/*
 * Connects an ad view to the show and destroy events of the screen that hosts it, and forwards
 * them to a ViewShowCallback. bind first asks BlankFragmentInjector for an AdLifeCycleFragment for
 * the context. If one comes back, bind hands the fragment a wrapper callback. Otherwise, only when
 * the context is an Application, it listens to every activity lifecycle event and uses activityMap
 * to work out which activity the view belongs to. InstanceHolder holds the single instance, so
 * every bind call shares the one activityMap.
 */
package com.cmcm.ad.ui.view.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;

import androidx.annotation.RequiresApi;

import com.cmcm.ad.ui.gtdlifecycle.AdLifeCycleFragment;
import com.cmcm.ad.ui.util.BlankFragmentInjector;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.listener.ViewShowCallback;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class ViewLifecycleBinder {
    /**
     * Maps each bound view to the first activity seen pausing after its bind, and the entry is
     * removed when that activity is destroyed. Because it is keyed by view, binding the same view
     * twice shares one entry.
     */
    private ArrayMap<BaseCmAdView, Activity> activityMap = new ArrayMap<>();

    private ViewLifecycleBinder() {

    }

    public static ViewLifecycleBinder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void bind(final Context context, final BaseCmAdView view, ViewShowCallback listener) {
        // The fragment path wins; the Application path runs only when no fragment is found, and
        // any other kind of context binds nothing.
        final AdLifeCycleFragment lifeCycleFragment = BlankFragmentInjector.getFragment(context);
        final ViewShowCallback callback = listener;

        if (lifeCycleFragment != null) {
            lifeCycleFragment.setViewLifecycle(new ViewShowCallback() {
                @Override
                public void onShow() {
                    if(callback != null){
                        callback.onShow();
                    }
                }

                @Override
                public void onDestroy() {
                    if(callback != null){
                        callback.onDestroy();
                        lifeCycleFragment.clearViewLifecycle();
                    }
                }
            });
        } else if (context instanceof Application) {
            final Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Until a pause is recorded, get returns null and matches no activity, so
                    // resumes before the first pause do not call onShow.
                    if (view != null && activityMap.get(view) == activity) {
                        callback.onShow();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // The Application listener has no direct link from view to activity, so the
                    // first activity to pause after bind is taken as the host, and later pauses
                    // keep that first entry. For example, bind during activity A and A pauses for
                    // B: A is recorded, so resuming A calls onShow while B's resumes are ignored.
                    if (!activityMap.containsKey(view)) {
                        activityMap.put(view, activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (view != null && activityMap.get(view) == activity) {
                        // The listener is unregistered and the entry dropped before notifying, so
                        // once the host activity is destroyed this binding gets no further events.
                        application.unregisterActivityLifecycleCallbacks(this);
                        activityMap.remove(view);
                        callback.onDestroy();
                    }
                }
            });
        }
    }

    static class InstanceHolder {
        public static ViewLifecycleBinder INSTANCE = new ViewLifecycleBinder();
    }
}
