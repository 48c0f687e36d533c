/*
 * Callback that receives a dialog's integer result; the download handler treats 1 as confirmation.
 */
package com.cmcm.ad.adhandlelogic.impls;

public interface DialogResultListener {
  void onResult(int result);
}
