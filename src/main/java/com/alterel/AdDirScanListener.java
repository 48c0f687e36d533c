/*
 * Relays engine events from an ad-directory scan to a remote IAdDirCallback, choosing what to send
 * by the integer event code. Each path event raises a running count and lets the caller cancel the
 * whole scan through the shared ScanController. Found directories are sent with their path, name
 * and size. Each event catches its own remote failure, so one failed call does not stop later
 * events from being delivered.
 */
package com.alterel;

import android.os.RemoteException;

import com.alterel.junk.scan.item.AdDirItem;
import com.alterel.scanengin.ScanController;
import com.alterel.scanengin.ScanListener;
import com.alterel.sdk.IAdDirCallback;
import com.alterel.util.ErrorReporter;

public class AdDirScanListener implements ScanListener {

    private IAdDirCallback callback;
    private ScanController scanController;

    /**
     * Counts path events only, so the first path is reported as 1 and the third as 3.
     */
    private int itemCount = 0;

    public AdDirScanListener(IAdDirCallback callback, ScanController scanController) {
        this.callback = callback;
        this.scanController = scanController;
    }

    @Override
    public void onScanEvent(int event, int arg1, int arg2, Object obj) {
        switch (event) {
            case 3: // scan started
                try {
                    // The start event's arg2 is forwarded, and arg1 is unused here.
                    callback.onStartScan(arg2);
                } catch (RemoteException re) {
                    ErrorReporter.report(re);
                }
                break;
            case 1: // path currently being scanned
                String curPath = (String) obj;
                this.itemCount++;
                try {
                    final boolean isCanceled = callback.onScanItem(curPath, this.itemCount);
                    // A true return means the caller wants to stop. Cancelling the controller
                    // passed in at construction halts the task that shares it.
                    if (isCanceled) this.scanController.cancel();
                } catch (RemoteException re) {
                    ErrorReporter.report(re);
                }
                break;
            case 6: // ad directory found
                AdDirItem item = (AdDirItem) obj;
                try {
                    // Both callbacks get the same path and name. If the first throws, the second
                    // is skipped.
                    callback.onFindAdDir(item.getPath(), item.getName());
                    callback.onFindAdDirAndSize(item.getPath(), item.getName(), item.getSize());
                } catch (RemoteException re) {
                    ErrorReporter.report(re);
                }
                break;
            case 11: { // scan finished
                try {
                    callback.onAdDirScanFinish();
                } catch (RemoteException e) {
                    // Unlike the other events, a failure here is printed rather than passed to
                    // ErrorReporter.
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }
}
