/*
 * Builds a centered WindowDialog and routes its button clicks to optional listeners, leaving
 * subclasses to supply the views. The constructor calls initView and then bindListeners, so a
 * subclass must inflate its views and call createDialog inside initView before bindListeners
 * touches them. handleCancel closes the dialog before it notifies the cancel listener, while
 * handleOk only notifies. show and setOnKeyListener do nothing until createDialog has run.
 */
package com.special.clean.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.special.clean.R;

public abstract class DialogPresenter {
    protected Context context;
    protected WindowDialog dialog = null;
    protected View.OnClickListener cancelListener;
    protected View.OnClickListener okListener;

    /**
     * Both abstract hooks run here, before the subclass constructor body has executed.
     */
    public DialogPresenter(Context context) {
        this.context = context;
        initView();
        bindListeners();
    }

    public abstract void initView();

    public abstract void bindListeners();

    /**
     * Only the first call builds the dialog; later calls keep it and ignore the new view. Taps
     * outside the dialog never close it.
     */
    protected void createDialog(View contentView) {
        if (dialog == null) {
            dialog = new WindowDialog(context, R.style.clean_dialog, contentView, true);
            dialog.setPosition(Gravity.CENTER, 0, 0);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The dialog is dismissed first, so the listener runs with the dialog already closing.
     */
    public void handleCancel(View view) {
        dismissDialog();
        if (null != cancelListener) {
            cancelListener.onClick(view);
        }
    }

    /**
     * Unlike cancel, ok leaves the dialog open; the listener has to dismiss it if needed.
     */
    public void handleOk(View view) {
        if (null != okListener) {
            okListener.onClick(view);
        }
    }

    public void setCancelListener(View.OnClickListener l) {
        this.cancelListener = l;
    }

    public void setOkListener(View.OnClickListener l) {
        this.okListener = l;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        if (dialog != null) {
            dialog.setOnKeyListener(onKeyListener);
        }
    }

    /**
     * When the context is an Activity that is finishing, the dialog is not shown at all.
     */
    public void show() {
        if (dialog != null) {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
