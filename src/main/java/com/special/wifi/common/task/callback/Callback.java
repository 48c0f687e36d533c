/*
 * Interface with one no-argument completion hook, onDone, returning nothing.
 */
package com.special.wifi.common.task.callback;

public interface Callback {
    void onDone();
}
