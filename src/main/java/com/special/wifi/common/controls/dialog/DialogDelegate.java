/*
 * Wraps one concrete dialog picked by an integer type code and forwards every DialogActions call
 * to it. The constructor stores the context and calls createDialog, which builds the matching
 * BaseDialog subclass through a chain of nested switches; each code leads to at most one class. A
 * code without a case leaves delegate null. Then every setter, show and dismiss does nothing and
 * isShowing reports false, so callers get no error for an unknown type.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogDelegate implements DialogActions {
    /**
     * Written once by createDialog during construction and never replaced, so the chosen dialog
     * type is fixed for the delegate's life; null marks an unknown type.
     */
    private DialogActions delegate = null;
    private Context context;

    /**
     * The concrete dialog is built inside the constructor with this context, so it exists as soon
     * as the delegate does.
     */
    public DialogDelegate(Context context, int type) {
        this.context = context;
        createDialog(type);
    }

    /**
     * Known codes are 1 to 6, 11 to 19, 21 to 23, 25, 27 and 29 to 31; each case returns right
     * after assigning, so no later switch runs. Codes such as 0, 7, 20, 24, 26, 28 or 32 fall
     * through every default and leave delegate null.
     */
    private void createDialog(int type) {
        switch (type) {
            case 1:
                this.delegate = new TitleCancelOkDialog(this.context);
                return;
            case 2:
                this.delegate = new TitleCancelDialog(this.context);
                return;
            case 3:
                this.delegate = new ProgressHelpDialog(this.context);
                return;
            case 4:
                this.delegate = new TitleOkCloseDialog(this.context);
                return;
            case 5:
                this.delegate = new OkCloseFrameDialog(this.context);
                return;
            case 6:
                this.delegate = new ContentContainerDialog(this.context);
                return;
            // Each default only starts the next switch on the same value. For example, type 14
            // misses cases 1 to 6, enters here and matches case 14, which builds
            // ContentTwoButtonDialog.
            default:
                switch (type) {
                    case 11:
                        this.delegate = new ContentCloseDialog(this.context);
                        return;
                    case 12:
                        this.delegate = new FrameContentDialog(this.context);
                        return;
                    case 13:
                        this.delegate = new TitleContentCancelOkDialog(this.context);
                        return;
                    case 14:
                        this.delegate = new ContentTwoButtonDialog(this.context);
                        return;
                    case 15:
                        this.delegate = new ContentCancelDialog(this.context);
                        return;
                    case 16:
                        this.delegate = new ContentTextCancelDialog(this.context);
                        return;
                    case 17:
                        this.delegate = new LogoContentCloseDialog(this.context);
                        return;
                    case 18:
                        this.delegate = new LogoTitleDialog(this.context);
                        return;
                    case 19:
                        this.delegate = new ContentCloseIconDialog(this.context);
                        return;
                    default:
                        switch (type) {
                            case 21:
                                this.delegate = new TwoButtonDialog(this.context);
                                return;
                            case 22:
                                this.delegate = new TwoButtonTitleDialog(this.context);
                                return;
                            case 23:
                                this.delegate = new TitleOkDialog(this.context);
                                return;
                            // Type 24 misses 21 to 23 here, then misses 25, 27 and 29 to 31 below,
                            // and leaves through the last default with delegate still null.
                            default:
                                switch (type) {
                                    case 25:
                                        this.delegate = new TitleContentOkDialog(this.context);
                                        return;
                                    default:
                                        switch (type) {
                                            case 27:
                                                this.delegate = new LogoCloseDialog(this.context);
                                                return;
                                            default:
                                                switch (type) {
                                                    case 29:
                                                        this.delegate = new ContentCancelOkDialog(this.context);
                                                        return;
                                                    case 30:
                                                        this.delegate = new ContentOkIconDialog(this.context);
                                                        return;
                                                    case 31:
                                                        this.delegate = new AdExitDialog(this.context);
                                                        return;
                                                    default:
                                                        return;
                                                }
                                        }
                                }
                        }
                }
        }
    }

    @Override
    public void setTitleRes(int resId) {
        // Each forwarding method copies the field into a local, checks it for null and calls
        // through the local, so an unknown type makes the call a silent no-op.
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.setTitleRes(resId);
        }
    }

    @Override
    public void setContentText(CharSequence text) {
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.setContentText(text);
        }
    }

    @Override
    public void setCancelText(int resId) {
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.setCancelText(resId);
        }
    }

    @Override
    public void setOkText(int resId) {
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.setOkText(resId);
        }
    }

    @Override
    public void setCancelListener(View.OnClickListener listener) {
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.setCancelListener(listener);
        }
    }

    @Override
    public void setOkListener(View.OnClickListener listener) {
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.setOkListener(listener);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * Dismiss and key listeners are attached to the wrapped dialog, so with no delegate they are
     * dropped and never fire.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.setOnDismissListener(listener);
        }
    }

    @Override
    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.setOnKeyListener(listener);
        }
    }

    /**
     * Short-circuit evaluation returns false for a null delegate before isShowing is called, so an
     * unknown type never reports as showing.
     */
    @Override
    public boolean isShowing() {
        DialogActions dialogActions = this.delegate;
        return dialogActions != null && dialogActions.isShowing();
    }

    /**
     * With a null delegate nothing is shown, and no exception tells the caller that the type was
     * unknown.
     */
    @Override
    public void show() {
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.show();
        }
    }

    /**
     * Dismissing is forwarded the same way; with no delegate it simply returns.
     */
    @Override
    public void dismiss() {
        DialogActions dialogActions = this.delegate;
        if (dialogActions != null) {
            dialogActions.dismiss();
        }
    }
}
