/*
 * Contract for a Wi-Fi task: an integer status, error reporting, start, stop and release, plus the
 * state listener and completion callback it hands out.
 */
package com.special.wifi.common.callback;

import com.special.wifi.common.wifi.state.WifiListeners;

public interface WifiCallback {

    int getStatus();

    void setStatus(int status);

    void onError(Throwable e, String error);

    WifiListeners.StateListener getStateListener();

    WifiListeners.Callback getCallback();

    void onStart();

    void onStop();

    void release();

}
