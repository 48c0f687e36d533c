/*
 * Adapts APK scan events to a remote IApkCallback. A start event becomes onStartScan(0), each
 * found APK marked checked becomes onFile, and an aborted status becomes onApkScanFinish. Any
 * RemoteException from the client is passed to ErrorReporter and swallowed, so a dead client does
 * not stop the scan.
 */
package com.alterel;

import android.os.RemoteException;

import com.alterel.model.APKModel;
import com.alterel.scanengin.ApkScanTask;
import com.alterel.scanengin.ScanController;
import com.alterel.scanengin.ScanListener;
import com.alterel.sdk.IApkCallback;
import com.alterel.util.ErrorReporter;

/**
 * Turns APK scan events into remote APK callbacks. A remote failure is reported and the scan
 * goes on.
 */
public class ApkCallbackAdapter implements ScanListener {
    private final IApkCallback callback;
    private final ScanController scanController;

    public ApkCallbackAdapter(IApkCallback callback, ScanController scanController) {
        this.callback = callback;
        this.scanController = scanController;
    }

    @Override
    public void onScanEvent(int event, int arg1, int arg2, Object obj) {
        try {
            switch (event) {
                case ApkScanTask.PROGRESS_START:
                    callback.onStartScan(0);
                    break;
                case ApkScanTask.ITEM_FOUND:
                    // For ITEM_FOUND the payload in obj is an APKModel; models that are not
                    // checked are skipped without a callback.
                    APKModel model = (APKModel) obj;
                    if (model.isChecked()) {
                        // The title is preferred as the shown name and the package name is used
                        // when it is null, so a model with no title and package com.x is reported
                        // as com.x.
                        String name = model.getTitle() != null ? model.getTitle() : model.getPackageName();
                        callback.onFile(name, model.getPath(), model.getSize());
                    }
                    break;
                case ApkScanTask.STATUS_ABORTED:
                    callback.onApkScanFinish();
                    break;
                default:
                    break;
            }
        } catch (RemoteException e) {
            ErrorReporter.report(e);
        }
    }
}
