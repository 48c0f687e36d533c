/*
 * Runs a photo scan and a face-detection pass together and reports both through one ScanCallback.
 * pendingMask holds bit 4 for the photo scan and bit 8 for face detection. Each progress batch
 * from the photo scan is filtered and submitted to the face detector. When the photo scan
 * finishes, the detector is shut down. Each task clears its own bit on completion, and whichever
 * clears last calls onFinished, so that call fires only after both tasks have ended.
 */
package com.special.picturerecovery;

import android.content.Context;

import androidx.annotation.NonNull;

import com.special.picturerecovery.helper.FaceDetectorManager;

import java.util.ArrayList;
import java.util.List;

public class PhotoScanner {
    /**
     * Photo scan that produces batches of recovered files and progress.
     */
    private PhotoScanner2 faceSearchTask;
    /**
     * Face detector fed from the photo scan's progress batches; its found faces go to
     * callback.onResults.
     */
    private FaceDetectorManager faceSearcher;

    /**
     * Wall-clock timestamps in milliseconds for the scan start and the two task ends.
     */
    private long scanStartTime = 0;
    private long photoScanEndTime = 0;
    private long faceScanEndTime = 0;
    /**
     * Bit set of tasks still running: 4 is the photo scan and 8 is face detection.
     */
    private int pendingMask;
    private ScanCallback callback;

    public static interface ScanCallback {
        void onResults(List<PhotoScanner2.RecoveredFile> psList);
        void onFinished();
        void onError(Exception e);
        void onProgress(@NonNull List<PhotoScanner2.RecoveredFile> psList, float percent);
        default void onStarted() {
        }

        /** The scan was stopped by cancel(). */
        void onCancelled();
    }

    public void start(final Context context, final ScanCallback callback) {
        scanStartTime = System.currentTimeMillis();
        this.callback = callback;
        // 12 is 8 | 4, so both tasks are marked pending and both branches below run.
        pendingMask = 12;
        if (hasPending(8)) {
            // The detector is built before the photo scan starts, so onProgress can already submit
            // batches to it.
            faceSearcher = new FaceDetectorManager(context);
            faceSearcher.setCallback(new FaceDetectorManager.Callback() {
                @Override
                public void onDetectStart(List<PhotoScanner2.RecoveredFile> toDetect) {

                }

                @Override
                public void onFacesFound(List<PhotoScanner2.RecoveredFile> list) {
                    if (callback != null) {
                        callback.onResults(list);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onShutdown() {
                    faceScanEndTime = System.currentTimeMillis();
                    // The face pass clears its bit. If the photo scan has already cleared bit 4,
                    // this is the point where onFinished is sent.
                    clearPending(8);
                    if (allTasksDone() && callback != null) {
                        callback.onFinished();
                    }
                    faceScanEndTime = System.currentTimeMillis();
                    DebugLog.d("FaceDetectorManager", "人脸识别结束");
                }
            });
        }

        if (hasPending(4)) {
            faceSearchTask = new PhotoScanner2(context);
            faceSearchTask.startScan(new PhotoScanner2.ScanListener() {
                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStarted();
                    }
                }

                @Override
                public void onFinish() {
                    // The photo scan clears its bit first, so onFinished fires here only if face
                    // detection has already shut down.
                    clearPending(4);
                    if (allTasksDone() && callback != null) {
                        callback.onFinished();
                    }

                    // No more batches will arrive, so the detector is shut down. Its onShutdown
                    // then clears bit 8.
                    if (faceSearcher != null) {
                        faceSearcher.shutdown();
                    }

                    photoScanEndTime = System.currentTimeMillis();
                    DebugLog.d("dev", "mPhotoSearchManager onFinish");
                }

                @Override
                public void onError(int errorCode, String errorDesc) {
                    if (callback != null) {
                        callback.onError(new Exception(errorCode + ": " + errorDesc));
                    }
                }

                @Override
                public void onProgress(@NonNull List<PhotoScanner2.RecoveredFile> psList, float percent) {
                    // Pass the filtered photos on to face detection
                    List<PhotoScanner2.RecoveredFile> filteredImpl = new ArrayList<>();
                    for (final PhotoScanner2.RecoveredFile ps : psList) {
                        // Photos already saved in the store and GIFs are left out of face
                        // detection. The callback still receives the whole unfiltered list.
                        if (!ps.isSavedInStore() && !ps.isGif()) {
                            filteredImpl.add(ps);
                        }
                    }
                    if (faceSearcher != null) {
                        faceSearcher.submit(filteredImpl);
                    }

                    if (callback != null) {
                        callback.onProgress(psList, percent);
                    }
                }
            });
        }
    }

    public boolean isPhotoScanRunning() {
        return hasPending(4);
    }

    public boolean isFaceScanRunning() {
        return hasPending(8);
    }

    /**
     * Cancels both tasks and reports onCancelled at once. The pending bits are not cleared here.
     */
    public void cancel() {
        if (faceSearchTask != null) {
            faceSearchTask.cancelScan();
        }

        if (faceSearcher != null) {
            faceSearcher.cancelAll();
        }
        if (callback != null) {
            callback.onCancelled();
        }
    }

    /**
     * Removes the given bits from the mask under the object lock and returns its argument
     * unchanged.
     */
    private synchronized int clearPending(int pending) {
        if (hasPending(pending)) {
            pendingMask &= ~pending;
        }
        return pending;
    }

    /**
     * True if any of the given bits is still set. This check does not take the lock.
     */
    private boolean hasPending(int pending) {
        return (pending & pendingMask) != 0;
    }

    private synchronized boolean allTasksDone() {
        return pendingMask == 0;
    }

}
