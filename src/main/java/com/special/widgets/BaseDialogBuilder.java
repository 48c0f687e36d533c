/*
 * Collects dialog settings into a shared AlertDialogController.AlertParams that a subclass builds
 * from. T is meant to be the concrete builder type. Each setter writes fields of P and returns
 * this cast to T, so calls can chain without losing the subclass type.
 */
package com.special.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.special.widgets.dialog.controller.AlertDialogController;

public abstract class BaseDialogBuilder<T> {

    /**
     * Created once per builder from the constructor's context; every setter writes into it, and
     * the theme id is kept alongside it.
     */
    protected final AlertDialogController.AlertParams P;
    protected int mThemeResId;

    public BaseDialogBuilder(Context context, int themeResId) {
        mThemeResId = themeResId;
        P = new AlertDialogController.AlertParams(context);
    }

    @SuppressWarnings("unchecked")
    public T setTitle(CharSequence title) {
        P.title = title;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setMessage(CharSequence message) {
        P.message = message;
        return (T) this;
    }

    /**
     * Resolves the string resource at once through P.context, so an id that does not exist throws
     * here rather than when the dialog is built.
     */
    @SuppressWarnings("unchecked")
    public T setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        P.positiveButtonText = P.context.getText(textId);
        P.positiveButtonListener = listener;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        P.positiveButtonText = text;
        P.positiveButtonListener = listener;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        P.negativeButtonText = text;
        P.negativeButtonListener = listener;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setCancelable(boolean cancelable) {
        P.cancelable = cancelable;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setView(View view) {
        // Clears the spacing flag so that padding values from an earlier setViewWithPadding call
        // are no longer marked as specified.
        P.customView = view;
        P.viewSpacingSpecified = false;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setViewWithPadding(View view, int viewSpacingLeft, int viewSpacingTop,
                                         int viewSpacingRight, int viewSpacingBottom) {
        P.customView = view;
        P.viewSpacingSpecified = true;
        P.viewSpacingLeft = viewSpacingLeft;
        P.viewSpacingTop = viewSpacingTop;
        P.viewSpacingRight = viewSpacingRight;
        P.viewSpacingBottom = viewSpacingBottom;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        P.shouldResizeWindow = canceledOnTouchOutside;
        return (T) this;
    }

    /**
     * Returns true when there is no context, when the context is not an Activity, or when the
     * Activity is not finishing; only a finishing Activity yields false.
     */
    public boolean isContextAlive() {
        return P.context == null ||
                !(P.context instanceof Activity) ||
                !((Activity) P.context).isFinishing();
    }
}
