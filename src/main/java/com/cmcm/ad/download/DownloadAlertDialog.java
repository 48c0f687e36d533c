/*
 * A dialog that hands its layout, buttons, title and key handling to a DownloadAlertController
 * built around its own window, and resizes the window height once shown. Builder collects settings
 * into the controller's AlertParams, and create() builds the dialog, copies those params into its
 * controller, then sets cancel behaviour. The controller's content is installed in onCreate, so it
 * exists before show() adjusts the height.
 */
package com.cmcm.ad.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.cmcm.ad.R;

/**
 * 可以调整高度的AlertDialog...
 *
 */
public class DownloadAlertDialog extends Dialog implements DialogInterface {
    /**
     * Created in the constructor and used by every override below, so it is never null once the
     * dialog exists.
     */
    private DownloadAlertController alertController;
    private String title;

    protected DownloadAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The controller gets the dialog's window here because it later installs content into it
        // and resizes it.
        alertController = new DownloadAlertController(context, this, getWindow());
    }
    public Button getButton(int whichButton) {
        return alertController.getButton(whichButton);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        alertController.setTitle(title);
        this.title = title.toString();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is installed only when the dialog is created, so params applied by
        // Builder.create() before show() are already in place.
        alertController.installContent();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees each key first; only if it does not consume the event does the
        // normal Dialog handling run.
        if (alertController.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (alertController.onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        // Any exception from showing is printed and the method returns early, so the height is
        // never adjusted for a window that failed to appear.
        try {
            super.show();
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        // Runs after super.show() because only then is the window attached and its height can be
        // set.
        alertController.adjustWindowHeight();
    }


    /**
     * Setters only record values in P; nothing touches a dialog until create() copies them over.
     */
    public static class Builder {
        private final DownloadAlertController.AlertParams P;
        private int mTheme;

        public Builder(Context context) {
            this(context, R.style.AliDialog);
        }

        public Builder(Context context, int theme) {
            // The params keep the context, which setTitle and setNegativeButton use to resolve
            // string resource ids.
            P = new DownloadAlertController.AlertParams(context);
            mTheme = theme;
        }

        public Builder setTitle(int titleId) {
            P.title = P.context.getText(titleId);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            P.positiveText = text;
            P.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            P.negativeText = P.context.getText(textId);
            P.negativeListener = listener;
            return this;
        }



        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            P.cancelListener = onCancelListener;
            return this;
        }

        public Builder setView(View view) {
            P.customView = view;
            // A custom view turns off custom padding, so the controller lays the view out without
            // the extra padding.
            P.useCustomPadding = false;
            return this;
        }


        public DownloadAlertDialog create() {
            final int themeResId=mTheme;
            boolean isSingleButton=false;
            if (P.negativeListener!=null||P.positiveListener!=null) {
            }else {
                isSingleButton=true;
            }
            final DownloadAlertDialog dialog = new DownloadAlertDialog(P.context, themeResId);
            // Copies every collected setting, such as title, buttons and custom view, into the new
            // dialog's controller.
            P.apply(dialog.alertController);
            dialog.setCancelable(P.cancelable);
            dialog.setOnCancelListener(P.cancelListener);
            // A key listener is set only when one was supplied, so a null never replaces the
            // dialog's default.
            if (P.keyListener != null) {
                dialog.setOnKeyListener(P.keyListener);
            }
            return dialog;
        }
    }
}
