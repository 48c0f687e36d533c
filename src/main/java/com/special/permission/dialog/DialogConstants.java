/*
 * Lists the modes in which a dialog can be shown. A mode is passed to
 * DialogShowChecker.canShowDialog.
 */
package com.special.permission.dialog;

/**
 * 通用弹窗常量
 *
 */
public class DialogConstants {

   /**
    * 弹窗的展示模式
    */
   public static enum ShowMode {
       DIALOG,
       ACTIVITY,
       WINDOW
   }
}
