package com.special.picturerecovery.result;

/**
 * The "scanning" row that fills the screen while nothing has been found yet.
 */
public class TipItem extends ResultItem {

    public TipItem() {
        this.priority = 9;
        this.viewType = 4;
    }
}
