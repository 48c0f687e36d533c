package com.special.picturerecovery.result;

/**
 * The row asking for the storage permission.
 */
public class ScanHintItem extends ResultItem {

    public ScanHintItem() {
        this.priority = 8;
        this.viewType = 4;
    }
}
