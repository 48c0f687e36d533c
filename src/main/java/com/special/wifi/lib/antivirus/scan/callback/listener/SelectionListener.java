/*
 * Declares a single callback that receives the int index of a chosen entry.
 */
package com.special.wifi.lib.antivirus.scan.callback.listener;

public interface SelectionListener {
    void onSelected(int index);
}
