/*
 * Alert dialog that hands its content to an AlertDialogController built in the constructor around
 * the dialog's window: title updates, view setup in onCreate, key-driven scrolling and the window
 * resize after showing all go through it. Both show and the back-key path check whether the owning
 * Activity is finishing, and show does nothing in that case. The nested Builder gathers settings
 * in P, inherited from BaseDialogBuilder, and create applies them to a new dialog with the
 * builder's theme.
 */
package com.special.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.special.widgets.BaseDialogBuilder;
import com.special.widgets.R;
import com.special.widgets.dialog.controller.AlertDialogController;

public class AlertDialog2 extends Dialog implements DialogInterface
{

    private AlertDialogController controller;
    private Context context;

    protected AlertDialog2(Context context, int theme)
    {
        super(context, theme);
        // getWindow already returns the dialog's window after the super constructor, so the
        // controller is bound to it from the start.
        controller = new AlertDialogController(context, this, getWindow());
        this.context = context;
    }

    @Override
    public void setTitle(CharSequence text)
    {
        super.setTitle(text);
        controller.setTitle(text);
    }

    public TextView getMessageView()
    {
        return controller.getMessageView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        controller.setupDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The controller gets the key first; when it scrolls, the event is consumed and the base
        // dialog never sees it.
        if (controller.scrollByKeyDown(keyCode, event))
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (controller.scrollByKeyUp(keyCode, event))
        {
            return true;
        }
        // While the owning activity is finishing, a back key-up returns false before the base
        // dialog can handle it, so the dialog is not cancelled by it; other contexts go straight
        // to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (context != null)
            {
                if (context instanceof Activity)
                {
                    if (((Activity) context).isFinishing())
                    {
                        return false;
                    }
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show()
    {
        if (context != null)
        {
            if (context instanceof Activity)
            {
                if (((Activity) context).isFinishing())
                {
                    return;
                }
            }
        }
        super.show();
        // Runs after super.show so the controller resizes a window that is already showing.
        controller.resizeWindowForScreen();
    }

    public static class Builder extends BaseDialogBuilder<Builder>
    {
        private int theme;

        public Builder(Context context)
        {
            this(context, R.style.AlertDialogStyle);
        }

        public Builder(Context context, int theme)
        {
            super(context, 1);
            this.theme = theme;
        }

        public AlertDialog2 create()
        {
            final AlertDialog2 dialog;
            if (P.items == null)
            {
                DialogInterface.OnClickListener itemListener = P.itemClickListener;
            }
            dialog = new AlertDialog2(P.context, theme);
            // Copies the builder's collected settings onto the new dialog's controller; cancel
            // settings are then applied to the dialog itself.
            P.apply(dialog.controller);
            dialog.setCancelable(P.cancelable);
            dialog.setOnCancelListener(P.onCancelListener);
            // A null cancel listener is still passed on, but a key listener is only set when one
            // was given.
            if (P.onKeyListener != null)
            {
                dialog.setOnKeyListener(P.onKeyListener);
            }
            return dialog;
        }

        public AlertDialog2 show3()
        {
            // Returns null instead of a dialog when the context is no longer alive, so callers
            // must check the result.
            if (!isContextAlive())
                return null;
            final AlertDialog2 dialog = create();
            dialog.show();
            return dialog;
        }
    }

}
