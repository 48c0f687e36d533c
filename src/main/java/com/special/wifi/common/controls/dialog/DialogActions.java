/*
 * Operations callers use on any dialog in this family without knowing its layout. BaseDialog
 * supplies defaults, and the text setters take effect only where a subclass has the matching view.
 */
package com.special.wifi.common.controls.dialog;

import android.content.DialogInterface;
import android.view.View;

public interface DialogActions
{
    /**
     * The cancel listener runs after BaseDialog.onCancel has dismissed the dialog; the ok listener
     * runs without any dismiss.
     */
    void setCancelListener(View.OnClickListener listener);

    void setOkListener(View.OnClickListener listener);

    void setCanceledOnTouchOutside(boolean outside);

    void setOnDismissListener(DialogInterface.OnDismissListener dismissListener);

    boolean isShowing();

    void show();

    void setOnKeyListener(DialogInterface.OnKeyListener listener);

    void setContentText(CharSequence value);

    void setTitleRes(int res);

    void setCancelText(int res);

    void setOkText(int res);

    void dismiss();
}
