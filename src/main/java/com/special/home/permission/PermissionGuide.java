/*
 * Two-step contract: tryShow decides whether to show for an activity, then show displays the
 * guide.
 */
package com.special.home.permission;

import android.app.Activity;

public interface PermissionGuide {
    boolean tryShow(Activity activity);

    void show(Activity activity);
}
