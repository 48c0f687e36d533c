/*
 * Single-method callback that receives one string value.
 */
package com.cmcm.download.framework;

public interface StringCallback {
    void onString(String string);
}
