/*
 * A Dialog that hands its title, window setup, key handling and sizing to a MyAlertController
 * bound to its own window. Builder gathers settings in AlertParams. create() applies them to a new
 * dialog's controller and then sets the touch-outside, cancel and key behavior. show() skips when
 * the hosting activity is finishing, then asks DialogShowChecker, and resizes the window only
 * after the dialog is shown.
 */
package com.special.permission.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.special.permission.entrance.R;

/**
 *         通用弹窗
 */
public class PermissionDialog extends Dialog implements DialogInterface {

    private MyAlertController alertController;
    private Context context;

    /**
     * 创建弹窗
     * @param context 上下文
     * @param theme 弹窗主题style
     */
    protected PermissionDialog(Context context, int theme) {
        super(context, theme);
        // The controller is created in the constructor, so Builder.create can apply parameters to
        // it before the dialog is first shown.
        alertController = new MyAlertController(context, this, getWindow());
        this.context = context;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title goes to both the base Dialog and the controller.
        alertController.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog calls onCreate during the first show, after create() has already applied the
        // builder's parameters to the controller.
        alertController.setupWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller handles the key first. If it consumes the key, the default Dialog
        // handling is skipped.
        if (alertController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (alertController.onKeyUp(keyCode, event)) {
            return true;
        }
        // Activity finishing时不关闭弹窗

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the hosting activity is finishing, a back-key release returns false without
            // reaching super, so the default cancel-on-back does not run.
            if(context != null && (context instanceof Activity)){
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    return false;
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        // Activity finishing时不展示弹窗
        if (context != null && (context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        if (DialogShowChecker.getInstance().canShowDialog(context, DialogConstants.ShowMode.DIALOG)) {
            super.show();
            // Sizing runs after super.show(), by which point onCreate has already set up the
            // window.
            alertController.adjustWindowSize();
        }
    }

    /**
     * 对话框参数设置的工具类
     */
    public static class Builder extends BaseDialogBuilder<Builder> {

        /**
         * The theme actually used to build the dialog. The value given to the base constructor is
         * only stored in themeResId.
         */
        private int style;

        public Builder(Context context) {
            this(context, R.style.AliDialog);
        }

        public Builder(Context context, int theme) {
            super(context, 1);
            this.style = theme;
        }

        /**
         * 动态创建目标Dialog并配置相关参数
         * @return 配置好参数后的Dialog
         */
        public PermissionDialog create(){
            if (alertParams.negativeButtonListener == null) {
                DialogInterface.OnClickListener positiveListener = alertParams.positiveButtonListener;
            }
            final PermissionDialog dialog = new PermissionDialog(alertParams.context, style);
            // Parameters are applied to the new dialog's controller before its cancel settings are
            // set.
            alertParams.apply(dialog.alertController);

            // Before setCancelable: a true here would also make a non-cancelable dialog cancelable.
            dialog.setCanceledOnTouchOutside(alertParams.canceledOnTouchOutside);
            dialog.setCancelable(alertParams.useDefaultCancel);
            // The cancel listener may be null, which leaves the dialog without one.
            dialog.setOnCancelListener(alertParams.cancelListener);

            // A key listener is installed only when one was provided.
            if (alertParams.keyListener != null) {
                dialog.setOnKeyListener(alertParams.keyListener);
            }
            return dialog;
        }

    }
}
