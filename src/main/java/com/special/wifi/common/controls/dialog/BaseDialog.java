/*
 * Shared base for this family of dialogs. A subclass inflates its own layout in initViews and
 * passes the root view to setupDialog, which wraps it once in a centered CustomWindowDialog.
 * bindListeners then sends button clicks into onOk, onCancel or onClose, which forward to the
 * listeners set through DialogActions. While dialog is null, every window operation is skipped, so
 * show, dismiss and the setters do nothing until setupDialog has run.
 */
package com.special.wifi.common.controls.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

public abstract class BaseDialog implements DialogActions
{
    protected Context context;

    /**
     * Created by setupDialog, normally from a subclass's initViews, and null until then.
     */
    protected CustomWindowDialog dialog = null;

    protected View.OnClickListener cancelListener;

    protected View.OnClickListener okListener;
    protected View.OnClickListener closeListener;
    /**
     * Only subclasses whose layout has a title assign this, which is why setTitleRes checks it for
     * null.
     */
    protected TextView titleView;

    public BaseDialog(Context context)
    {
        // initViews and bindListeners run here, before any subclass field initializer, so subclass
        // view fields must be declared without initializers or the views found in initViews would
        // be reset to null.
        this.context = context;
        initViews();
        // Must follow initViews, because the listeners are attached to the views that initViews
        // looked up.
        bindListeners();
    }

    public abstract void bindListeners();

    public abstract void initViews();

    protected void setupDialog(View rootView)
    {
        // A second call keeps the first window and its content and ignores the new root view.
        if (dialog == null)
        {
            dialog = new CustomWindowDialog(context, R.style.dialog, rootView, true);
            dialog.setWindowPosition(Gravity.CENTER, 0, 0);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    public void onCancel(View view)
    {
        // The dialog is dismissed before the listener runs, so with no listener set the button
        // just closes it.
        dismiss();
        if (cancelListener != null)
        {
            cancelListener.onClick(view);
        }
    }

    public void onClose(View view)
    {
        dismiss();
        if (closeListener != null)
        {
            closeListener.onClick(view);
        }
    }

    /**
     * Unlike cancel and close, ok does not dismiss; the ok listener must call dismiss if the
     * dialog should close.
     */
    public void onOk(View view)
    {
        if (okListener != null)
        {
            okListener.onClick(view);
        }
    }

    @Override
    public void setTitleRes(int res)
    {
        if (null != titleView)
        {
            titleView.setText(res);
        }
    }

    /**
     * No-op default; subclasses whose layout has a content text override it.
     */
    @Override
    public void setContentText(CharSequence value)
    {
    }

    @Override
    public void setCancelListener(View.OnClickListener listener)
    {
        this.cancelListener = listener;
    }

    @Override
    public void setOkListener(View.OnClickListener listener)
    {
        this.okListener = listener;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean outside)
    {
        if (dialog != null)
        {
            dialog.setCanceledOnTouchOutside(outside);
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener)
    {
        if (dialog != null)
        {
            dialog.setOnDismissListener(dismissListener);
        }
    }

    @Override
    public boolean isShowing()
    {
        if (dialog == null)
        {
            return false;
        }

        return dialog.isShowing();
    }

    @Override
    public void show()
    {
        if (dialog != null)
        {
            // Skips showing over an Activity that is finishing; CustomWindowDialog.show applies
            // its own check as well.
            if (context instanceof Activity)
            {
                Activity a = (Activity)context;
                if (!a.isFinishing())
                {
                    dialog.show();
                }
            } else
            {
                dialog.show();
            }
        }
    }

    @Override
    public void setOnKeyListener(DialogInterface.OnKeyListener listener)
    {
        if (dialog != null)
        {
            dialog.setOnKeyListener(listener);
        }
    }

    @Override
    public void dismiss()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    /**
     * No-op defaults for layouts without these buttons; subclasses that have them override these.
     */
    @Override
    public void setOkText(int res)
    {
    }

    @Override
    public void setCancelText(int res)
    {
    }
}
