/*
 * Dialog subclass that takes a prebuilt content view, applies it in onCreate, and sizes and
 * positions its window. Unless forceShow is true, show goes through only when the context is an
 * Activity that is not finishing, so a dialog built on any other Context is not shown. Exceptions
 * from show and dismiss are caught, so they never reach the caller.
 */
package com.special.wifi.common.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class CustomWindowDialog extends Dialog
{

    /**
     * Taken from getWindow in the constructor and used by setWindowSize and setWindowPosition.
     */
    private Window  window            = null;
    private View    contentView       = null;
    private boolean cancelable        = true;  // 点击外部弹窗是否消失
    private Context context           = null;
    private boolean forceShow         = false; // 是否强制show，继续show操作

    public CustomWindowDialog(Context context, int res, View rootView, boolean clickOk)
    {
        // res is a theme resource passed straight through to Dialog.
        super(context, res);
        contentView = rootView;
        window = getWindow();
        this.context = context;
        // onCreate turns off cancel-on-outside-touch only when this is false; true leaves that
        // setting to the caller.
        this.cancelable = clickOk;
    }

    /**
     * Non-positive values leave that dimension unchanged; for example, setWindowSize(600, 0) sets
     * the width to 600 pixels and keeps the current height.
     */
    public void setWindowSize(int width, int height)
    {
        if (window == null)
        {
            return;
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        if (width > 0)
        {
            lp.width = width;
        }
        if (height > 0)
        {
            lp.height = height;
        }
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The view given to the constructor becomes the content here, when the dialog is first
        // created, not at construction.
        setContentView(contentView);

        try
        {
            // Any exception while getting or applying the width is ignored, leaving the window at
            // its existing width.
            setWindowSize(DialogUtils.getDialogWidth(getContext()), 0);
        } catch (Exception e)
        {
        }

        if (!cancelable)
        {
            setCanceledOnTouchOutside(false);
        }
    }

    public void setWindowPosition(int gravity, int x, int y)
    {
        // x and y are offsets applied relative to gravity; BaseDialog calls this with CENTER and
        // 0, 0.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = x;
        lp.y = y;
        lp.gravity = gravity;

        window.setAttributes(lp);
    }

    @Override
    public void show()
    {
        if (!forceShow && !isActivityAlive())
        { // 当前栈顶的activity已经被结束了，不去展示弹框
            return;
        }

        try
        {
            super.show();
        } catch (Exception e)
        {
            // A failure is only printed, so the caller gets no signal that the dialog did not
            // appear.
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss()
    {
        try
        {
            // Exceptions are swallowed silently, so a failed dismiss is invisible to callers.
            super.dismiss();
        } catch (Exception e)
        {
        }
    }

    private boolean isActivityAlive()
    {
        boolean rlt = false;
        // Returns true only for an Activity context that is not finishing; every other case,
        // including null, returns false.
        if (context != null && context instanceof Activity)
        {
            if (!((Activity)context).isFinishing())
            {// activity存活的情况下
                rlt = true;
            }
        }

        return rlt;
    }
}
