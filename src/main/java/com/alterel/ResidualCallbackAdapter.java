/*
 * Forwards residual-file scan events to a remote IResidualCallback: start, each scanned path, each
 * found residual item, and finish. The adapter counts scanned paths itself and sends the running
 * count with each path, and the client's reply to onScanItem can stop the scan through the
 * ScanController. A RemoteException is handed to ErrorReporter and that event is dropped.
 */
package com.alterel;

import android.os.RemoteException;

import com.alterel.scanengin.ResidualScanTask;
import com.alterel.scanengin.ScanController;
import com.alterel.scanengin.ScanListener;
import com.alterel.sdk.IResidualCallback;
import com.alterel.util.ErrorReporter;

/**
 * Turns residual scan events into remote residual callbacks. A true reply to onScanItem cancels
 * the scan.
 */
public class ResidualCallbackAdapter implements ScanListener {
    private final IResidualCallback callback;
    private final ScanController scanController;
    /**
     * Counts EVENT_SCAN_PATH events seen by this adapter; it is never reset, so it keeps climbing
     * if the adapter is reused.
     */
    private int itemCount = 0;

    public ResidualCallbackAdapter(IResidualCallback callback, ScanController scanController) {
        this.callback = callback;
        this.scanController = scanController;
    }

    @Override
    public void onScanEvent(int event, int arg1, int arg2, Object obj) {
        try {
            switch (event) {
                case ResidualScanTask.EVENT_START:
                    callback.onStartScan(arg1);
                    break;
                case ResidualScanTask.EVENT_SCAN_PATH:
                    itemCount++;
                    // The count is raised before the call, so the first path is reported as 1, the
                    // second as 2.
                    if (callback.onScanItem((String) obj, itemCount)) {
                        scanController.cancel();
                    }
                    break;
                case ResidualScanTask.EVENT_FOUND:
                    ResidualScanTask.ResidualItem item = (ResidualScanTask.ResidualItem) obj;
                    callback.onFindResidualItem(item.path, item.name, item.isFile, item.type);
                    break;
                case ResidualScanTask.EVENT_FINISH:
                    callback.onResidualScanFinish();
                    break;
                default:
                    break;
            }
        } catch (RemoteException e) {
            ErrorReporter.report(e);
        }
    }
}
