/*
 * Forwards system-cache scan events to a remote ISystemCacheCallback. Each package event raises a
 * running count and reports it with the package name, letting the caller cancel the scan through
 * the shared ScanController. Found cache items are reported by label, package and size. A failed
 * remote call is caught within its own event, so later events are still delivered.
 */
package com.alterel;

import android.os.RemoteException;

import com.alterel.junk.scan.item.CacheItem;
import com.alterel.scanengin.ScanController;
import com.alterel.scanengin.ScanListener;
import com.alterel.sdk.ISystemCacheCallback;
import com.alterel.util.ErrorReporter;

public class SystemCacheScanListener implements ScanListener {

    private ISystemCacheCallback callback;
    private ScanController scanController;

    /**
     * Counts package events only, so the n-th package is reported as n.
     */
    private int itemCount = 0;

    public SystemCacheScanListener(ISystemCacheCallback callback, ScanController scanController) {
        this.callback = callback;
        this.scanController = scanController;
    }

    @Override
    public void onScanEvent(int event, int arg1, int arg2, Object obj) {
        switch (event) {
            case 4: // scan started
                try {
                    callback.onStartScan(arg1);
                } catch (RemoteException re) {
                    ErrorReporter.report(re);
                }
                break;
            case 2: // package currently being scanned
                String curPkg = (String) obj;
                this.itemCount++;

                try {
                    final boolean isCanceled = callback.onScanItem(curPkg, this.itemCount);
                    if (isCanceled) this.scanController.cancel();
                } catch (RemoteException re) {
                    ErrorReporter.report(re);
                }
                break;
            case 3: // cache item found
                CacheItem cacheItem = (CacheItem) obj;
                try {
                    // Items with a size of 0 or less are never reported: a 4096-byte item is sent,
                    // while a 0-byte one is skipped.
                    if (cacheItem.getSize() > 0) {
                        callback.onFindCacheItem(cacheItem.getLabel(),
                                cacheItem.getPackageName(), cacheItem.getSize());
                    }
                } catch (RemoteException re) {
                    ErrorReporter.report(re);
                }
                break;
            case 1: { // scan finished
                try {
                    callback.onCacheScanFinish();
                } catch (RemoteException e) {
                    // A failure here is printed rather than passed to ErrorReporter as in the
                    // other events.
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }

}
