package com.special.picturerecovery;

import com.special.picturerecovery.result.PhotoFileFactory;

/**
 * One visit of the photo recovery screen: when it ends, the photo rows it made (and their ticks)
 * are let go, so the next visit starts fresh.
 */
public class ScanSession {

    private static final ScanSession instance = new ScanSession();

    public static ScanSession getInstance() {
        return instance;
    }

    public void release() {
        PhotoFileFactory.clear();
    }
}
