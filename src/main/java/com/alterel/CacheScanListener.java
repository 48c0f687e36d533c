/*
 * Translates cache-scan engine events into calls on a remote ICacheCallback, keeping the package
 * being scanned and a running item count between events. Package events only store the name.
 * Events 4 and 6 both raise the count, but only 6 reports progress, so the count that is reported
 * includes the silent 4s. The caller can cancel through the shared ScanController by returning
 * true from onScanItem.
 */
package com.alterel;

import android.os.RemoteException;

import com.alterel.junk.scan.item.CacheItem;
import com.alterel.scanengin.ScanController;
import com.alterel.scanengin.ScanListener;
import com.alterel.sdk.ICacheCallback;
import com.alterel.util.ErrorReporter;

public class CacheScanListener implements ScanListener {

    private ICacheCallback callback;
    private ScanController scanController;

    /**
     * Set by package events and read by later progress events; it stays null until the first
     * package event arrives.
     */
    private String currentPackage;
    private int itemCount = 0;

    public CacheScanListener(ICacheCallback callback, ScanController scanController) {
        this.callback = callback;
        this.scanController = scanController;
    }

    @Override
    public void onScanEvent(int event, int arg1, int arg2, Object obj) {
        switch (event) {
            case 5: // scan started
                try {
                    callback.onStartScan(arg1);
                } catch (RemoteException re) {
                    ErrorReporter.report(re);
                }
                break;
            case 2: // package currently being scanned
                currentPackage = (String) obj;
                break;
            case 4:
                // Counted but not reported: for example, events 4, 4, 6 make the next onScanItem
                // receive 3.
                itemCount++;
                break;
            case 6:
                itemCount++;
                try {
                    // Uses the package stored last, so progress is credited to whichever package
                    // event came most recently.
                    if (callback.onScanItem(currentPackage, itemCount)) {
                        scanController.cancel();
                    }
                } catch (RemoteException re) {
                    ErrorReporter.report(re);
                }
                break;
            case 1: // scan finished
                try {
                    callback.onCacheScanFinish();
                } catch (RemoteException re) {
                    ErrorReporter.report(re);
                }
                break;
            case 3: // cache item found
                // The item's description, label, path and package go out in a single remote call.
                CacheItem cacheItem = (CacheItem) obj;
                try {
                    callback.onFindCacheItem(cacheItem.getDescription(),
                            cacheItem.getLabel(), cacheItem.getPath(),
                            cacheItem.isDir(), cacheItem.getDescription(),
                            cacheItem.getPackageName());
                } catch (RemoteException re) {
                    ErrorReporter.report(re);
                }
                break;
            default:
                break;
        }
    }
}
