/*
 * Static entry point that passes a download-tip dialog request and its result listener straight to
 * AdDialog.
 */
package com.cmcm.ad.adhandlelogic.impls;

import android.content.Context;

import com.cmcm.ad.interfaces.AdItem;

public class AdDialogHelper {
  public static void showAdDialog(Context context, AdItem adItem, String message, String title,
      DialogResultListener listener) {
    AdDialog.showAdDialog(context, adItem, message, title, listener);
  }
}
