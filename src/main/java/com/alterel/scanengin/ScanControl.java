package com.alterel.scanengin;

/**
 * A task control that also tells observers about its changes.
 */
public interface ScanControl extends TaskControl {
    /**
     * Returns an id for removeObserver.
     */
    int addObserver(ScanEvents observer);

    void removeObserver(int id);
}
