package com.alterel.util;

/**
 * Asked by long walks over the file system whether they should stop.
 */
public interface IProgressCtrl {
    boolean isStop();
}
