package com.alterel.scanengin;

/**
 * Hears a scan's control changes.
 */
public interface ScanEvents {
    void onStop();

    void onStart();

    void onPause(long timeMs);

    void onResume();

    void onReset();
}
