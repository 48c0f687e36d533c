/*
 * A lazily created singleton that decides whether a dialog may be shown. PermissionDialog.show
 * asks it before showing.
 */
package com.special.permission.dialog;

import android.content.Context;
import android.os.Build;

/**
 * 判断当前是否可以展示弹窗的管理类
 */
public class DialogShowChecker {

    private static volatile DialogShowChecker instance;

    private DialogShowChecker() {

    }

    public static DialogShowChecker getInstance() {
        // Double-checked locking. The volatile field lets other threads see a fully built
        // instance, and the inner check stops a second one from being created.
        if (instance == null) {
            synchronized (DialogShowChecker.class) {
                if (instance == null) {
                    instance = new DialogShowChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 判断当前是否可以展示弹窗
     * @param context 上下文
     * @param showMode 展示模式
     * @return 是否可以展示
     */
    public boolean canShowDialog(Context context, DialogConstants.ShowMode showMode) {
        // Returns true for any context and show mode, null included.
        if (context != null) {
            int sdkInt = Build.VERSION.SDK_INT;
        }
        return true;
    }
}
