/*
 * Extends BaseWebView, with three constructors that each pass their arguments straight to it.
 */
package com.special.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web view placed in layouts.
 */
public class WebViewEx extends BaseWebView {

    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
