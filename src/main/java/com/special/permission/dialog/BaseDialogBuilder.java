/*
 * Generic base for fluent dialog builders. T is the concrete builder type, so each setter returns
 * the caller's own builder. Settings are gathered in an AlertParams object that subclasses apply
 * when they create the dialog.
 */
package com.special.permission.dialog;

import android.content.Context;
import android.view.View;

/**
 *         弹窗参数的基类
 * @param <T>
 *            弹窗参数
 */
public abstract class BaseDialogBuilder<T> {

    /**
     * Created from the context in the constructor. Subclasses read and apply it in their create
     * methods.
     */
    protected final MyAlertController.AlertParams alertParams;
    protected int themeResId;

    public BaseDialogBuilder(Context context, int themeResId) {
        this.themeResId = themeResId;
        alertParams = new MyAlertController.AlertParams(context);
    }

    /**
     * 设置点击返回按钮或空白处是否能返回
     *
     * @param cancelable
     *            是否返回
     * @return Builder
     */
    public T setCancelable(boolean cancelable) {
        alertParams.useDefaultCancel = cancelable;
        // An unchecked cast. It is correct only when a subclass names itself as T, as
        // PermissionDialog.Builder does.
        return (T) this;
    }

    /**
     * 设置自定义布局（加载一个xml作为自定义布局）
     *
     * @param view
     *            自定义布局view
     * @return Builder
     */
    public T setCustomView(View view) {
        alertParams.customView = view;
        // Setting a custom view also turns off the custom padding flag.
        alertParams.useCustomPadding = false;
        return (T) this;
    }

    /**
     * @return Builder
     */
    public T setCanceledOnTouchOutside(boolean can) {
        alertParams.canceledOnTouchOutside = can;
        return (T) this;
    }
}
