package com.alterel.security.accessibilitysuper.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch the permission guide animates (a ToggleButton the guide moves by fraction).
 */
public class ToggleView extends ToggleButton {
    public ToggleView(Context context) {
        super(context);
    }

    public ToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
