package com.cm.content.onews.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.special.widgets.view.RefreshNotifyView;

/**
 * The empty/network-error view of a news channel, with its retry button.
 */
public class NewsPluginRefreshNotifyView extends RefreshNotifyView {

    public NewsPluginRefreshNotifyView(Context context) {
        super(context);
    }

    public NewsPluginRefreshNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
