package com.special.power.view;

public class ScanCallbacks {

    /**
     * Specific listener for telling when the scan is finished
     */
    public interface OnScanFinishedListener {
        /**
         * Called from the outro's end listener after every ring shrinks to zero.
         */
        void onScanFinished();
    }

}
