/*
 * A two-event listener that ViewLifecycleBinder fires when the bound ad view's screen is shown and
 * when it is destroyed.
 */
package com.cmcm.ad.ui.view.listener;

public interface ViewShowCallback {
    void onShow();

    void onDestroy();
}
