/*
 * A Dialog that takes a prepared content view, stretches its window to the screen width and guards
 * show and dismiss. The constructor stores the view and grabs the window, so setPosition and
 * setWindowSize can change the window's layout attributes before the first show. onCreate runs on
 * the first show and attaches the content and width. show runs only when forceShow is set or the
 * context is an Activity that is not finishing. Exceptions from showing or dismissing go no
 * further than this class.
 */
package com.special.clean.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowDialog extends Dialog {

    /**
     * Captured once in the constructor; setPosition and setWindowSize both write through it.
     */
    private Window window = null;

    private View contentView = null;

    private boolean cancelable = true;

    private Context context = null;

    private boolean forceShow = false;

    public WindowDialog(Context context, int theme, View contentView, boolean cancelable) {
        super(context, theme);
        this.contentView = contentView;
        this.window = getWindow();
        this.context = context;
        this.cancelable = cancelable;
    }

    /**
     * A value of zero or less leaves that dimension alone, so setWindowSize(1080, 0) changes only
     * the width.
     */
    public void setWindowSize(int width, int height) {
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (width > 0) {
                layoutParams.width = width;
            }
            if (height > 0) {
                layoutParams.height = height;
            }
            window.setAttributes(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);

        // Used only when the context, its resources or its display metrics are missing. Otherwise
        // the width is the full screen width, for example 1080 on a display 1080 pixels wide.
        int defaultWidth = 480;
        try {
            int width = (context == null || context.getResources() == null
                    || context.getResources().getDisplayMetrics() == null) ? defaultWidth
                    : context.getResources().getDisplayMetrics().widthPixels;
            setWindowSize(width, 0);
        } catch (Exception e) {
            // ignore
        }
        // 不可取消时禁止点击外围关闭
        if (!cancelable) {
            this.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Gravity decides where the window sits, and x and y shift it from there; the presenter passes
     * CENTER, 0, 0.
     */
    public void setPosition(int gravity, int x, int y) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.gravity = gravity;
        window.setAttributes(layoutParams);
    }

    @Override
    public void show() {
        if (!forceShow) {
            if (!isContextAlive()) {
                return;
            }
        }
        try {
            super.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Any non-Activity context, such as an application context, counts as not alive, so show
     * returns without showing.
     */
    private boolean isContextAlive() {
        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Any exception from the platform dismiss is dropped, so callers never see one.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception exception) {
            // ignore
        }
    }

}
