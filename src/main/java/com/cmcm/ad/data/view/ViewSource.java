/*
 * Contract for objects that expose an Android View and an untyped varargs execute call.
 */
package com.cmcm.ad.data.view;

import android.view.View;

public interface ViewSource {
    public View getView();

    public Object execute(Object... args);
}
