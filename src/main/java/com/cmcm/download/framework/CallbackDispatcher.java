/*
 * Passes one DownloadState to each non-null ItemListener in its list. A private lock is held for
 * the whole loop, so every listener call runs while that lock is held.
 */
package com.cmcm.download.framework;

import com.cmcm.download.model.DownloadState;

import java.util.ArrayList;
import java.util.List;

public class CallbackDispatcher {
    private Object lock = new Object();
    private List<ItemListener> listeners = new ArrayList<>();

    public void dispatch(DownloadState state) {
        synchronized (lock) {
            for (ItemListener l : listeners) {
                if (l == null) {
                    continue;
                }
                l.onItemChanged(state);
            }
        }
    }
}
