/*
 * Keeps one lazily created launcher. Each launch builds a new PermissionResultHandler, shows it
 * only when tryShow agrees, and records it by weak reference so the list does not keep guides
 * alive.
 */
package com.special.home.permission;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeLauncher {
    /**
     * volatile, together with the double check in getInstance, so that other threads see a fully
     * built instance.
     */
    private static volatile HomeLauncher instance;
    private List<WeakReference<PermissionGuide>> guides = new ArrayList<>();

    private HomeLauncher() {

    }

    public static HomeLauncher getInstance() {
        if (instance == null) {
            synchronized (HomeLauncher.class) {
                if (instance == null) {
                    instance = new HomeLauncher();
                }
            }
        }

        return instance;
    }
    public void start(Activity activity, Intent intent, int position) {
        launch(activity, intent, position);
    }

    public boolean canShow(Activity activity){
        // Uses a fresh handler. tryShow runs shouldShow, which can reset the stored show count as
        // a side effect.
        return new PermissionResultHandler().tryShow(activity);
    }

    public void launch(Activity activity, Intent intent, int position) {

        PermissionGuide guide = new PermissionResultHandler();
        if (guide.tryShow(activity)) {
            guide.show(activity);
            WeakReference<PermissionGuide> guideRef = new WeakReference<>(guide);
            guides.add(guideRef);
        }
    }


}
