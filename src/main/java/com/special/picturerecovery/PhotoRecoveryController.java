/*
 * Drives the photo recovery screen by starting a background scan through faceLoader, passing each
 * batch of found files to the result scanner, and turning the current scan state into adapter
 * items. UI work goes through a main-looper Handler with three message kinds: MSG_UPDATE_TEMP
 * rebuilds the whole list, MSG_UPDATE refreshes progress on the shown items, and MSG_INDEX_UPDATE
 * redraws the bottom bar. The scan callbacks and the UI code share scanState and photoCount.
 * ScrollWatcher feedback delays rebuilds so the list is not replaced mid-scroll. destroy clears
 * the running flag, which makes every later callback return early.
 */
package com.special.picturerecovery;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.special.picturerecovery.adapter.PhotoRecoveryAdapter;
import com.special.picturerecovery.result.AppInitializer;
import com.special.picturerecovery.result.PhotoFile;
import com.special.picturerecovery.result.PhotoFileFactory;
import com.special.picturerecovery.result.PhotoScanner;
import com.special.picturerecovery.result.ResultBuilder;
import com.special.picturerecovery.result.ResultItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoRecoveryController {
    private PhotoRecoveryAdapter adapter;
    private Context context;
    private PhotoScanner scanner;
    //加载器
    private com.special.picturerecovery.PhotoScanner faceLoader;
    private ResultBuilder dataProvider;
    private ScrollWatcher scrollHelper;
    /**
     * The first updateUi shows the loading list until detectFaces switches the state to scanning,
     * unless startScan finds the permission missing first.
     */
    private int scanState = STATE_LOADING;
    /**
     * Incremented only in addPersonPhotos and compared with 30 to choose between an immediate
     * rebuild and one delayed by 3000 ms.
     */
    private volatile int personPhotoCount;
    /**
     * Both permissions are requested together, but hasStoragePermission checks only the read
     * permission.
     */
    private static String[] PERMISSIONS =
            {permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE
            };
    /**
     * Cleared by destroy, and checked through isActive by each scan callback and posted result so
     * work arriving after teardown is dropped.
     */
    private boolean running = true;
    private List<String> paths = new ArrayList<>();
    /**
     * Every message runs on the main thread, so adapter changes happen there whichever thread sent
     * the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Re-shows dataProvider's current items with updated progress, without asking the
                // scanner again.
                case MSG_UPDATE:
                    refreshAdapter();
                    break;
                case MSG_INDEX_UPDATE:
                    host.updateBottomBar(scanState);
                    break;
                // Full rebuild, which may query the scanner asynchronously.
                case MSG_UPDATE_TEMP:
                    updateUi();
                    break;
            }
        }
    };

    /**
     * Pushes the latest count and progress text into dataProvider before redisplaying its current
     * list. Exceptions are printed rather than thrown out of the Handler.
     */
    private void refreshAdapter() {
        try {
            updateDisplayState();
            adapter.refreshItems(dataProvider.showCurrentResults());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The constructor casts the context to this type, so a context that does not implement
     * ResultView fails with ClassCastException.
     */
    private ResultView host;

    /**
     * main is passed only to the result scanner. Item clicks and permission requests cast the
     * context to Activity as well.
     */
    public PhotoRecoveryController(Context context, boolean main) {
        this.context = context;
        adapter = new PhotoRecoveryAdapter(this, context);
        host = (ResultView) context;
        scanner = new PhotoScanner(main);
        faceLoader = new com.special.picturerecovery.PhotoScanner();
        dataProvider = new ResultBuilder(context);
        scrollHelper = new ScrollWatcher();
    }

    /**
     * A snapshot of scanState taken when a scroll starts. onScrollStopped reschedules a rebuild
     * only if a scan was running at that moment.
     */
    private int scrollState = STATE_SCANNING;

    /**
     * Wires the scroll listener, scroll watcher and item listener, and shows the initial loading
     * or no-permission list. It does not start scanning itself.
     */
    public void startScan() {
        adapter.attachScrollListener(host.getRecyclerView());

        //没有权限
        if (!hasStoragePermission()) {
            scanState = STATE_PERMISSION_DENIED;
            handler.sendEmptyMessage(MSG_INDEX_UPDATE);
        }

        updateUi();

        // A drag cancels any pending rebuild. When the drag stops during a scan, a rebuild is
        // queued 500 ms later if the scroll lasted at least 3000 ms, otherwise 2000 ms later. For
        // example, a 1200 ms fling queues a rebuild 2 s later.
        scrollHelper.watch(host.getRecyclerView(), new ScrollWatcher.ScrollListener() {
            @Override
            public void onScrollStarted() {
                DebugLog.d("song", "--------------开始滚动");
                handler.removeMessages(MSG_UPDATE_TEMP);
                scrollState = scanState;
            }

            @Override
            public void onScrollStopped(long dt) {
                DebugLog.d("song", "--------------停止滚动滚动，滚动时长：" + dt);
                //正在扫描状态，而不是停止扫描状态
                if (scrollState == STATE_SCANNING) {
                    if (dt >= 3000) {
                        scheduleScroll(500);
                    } else {
                        scheduleScroll(2000);
                    }
                }
            }
        });


        adapter.setListener(new PhotoRecoveryAdapter.PhotoItemListener() {
            private long lastClickTime = 0;

            @Override
            public void onItemChecked(PhotoFile item) {

            }

            @Override
            public void onSortChanged(int type, int order) {
                // A sort change rebuilds the list at once and redraws the bottom bar, which
                // depends on the order.
                scheduleScroll(0);
                handler.sendEmptyMessage(MSG_INDEX_UPDATE);
            }

            @Override
            public void onGroupToggled() {
                scheduleScroll(0);
            }

            @Override
            public void onPermissionClick() {
                requestStoragePermission();
            }

            @Override
            public void onItemClick(PhotoFile item) {
                // Taps less than 1000 ms after the last accepted tap are ignored. A second tap 400
                // ms later does nothing and does not reset the timer.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                DebugLog.d("song", item.getLastModifiedText());

                // The preview returns with PHOTO_PREVIEW_REQUEST_CODE, and onActivityResult then
                // removes and deletes the returned path.
                WifiPhotoPreviewActivity.start((Activity) context, item.getFile().getPath(),
                        item.isVideo, PHOTO_PREVIEW_REQUEST_CODE);


            }
        });
    }

    /**
     * Marks the state as scanning, starts faceLoader with callbacks that feed files back into the
     * scanner, and calls updateUi so the list switches from loading to scanner-backed results.
     */
    public void detectFaces() {
        //统一所有状态为扫描中
        scanState = STATE_SCANNING;


        faceLoader.start(host.getContext(),
                new com.special.picturerecovery.PhotoScanner.ScanCallback() {

                    @Override
                    public void onFinished() {
                        //Activity被回收销毁了
                        if (!isActive()) {
                            return;
                        }
                        // Once completed, the rebuild can show the empty page if the scanner holds
                        // no items.
                        scanState = STATE_COMPLETED;

                        scheduleUpdate();
                        scheduleScroll(0);

                        handler.sendEmptyMessage(MSG_INDEX_UPDATE);
                    }


                    @Override
                    public void onError(Exception e) {

                        if (!isActive()) return;

                        // The error list replaces the results on the immediate rebuild below.
                        scanState = STATE_ERROR;
                        handler.sendEmptyMessage(MSG_INDEX_UPDATE);
                        scheduleScroll(0);

                        DebugLog.d("FaceDetectorManager", e.getMessage());
                    }

                    // Each batch is counted and scanned. While fewer than 30 photos have arrived,
                    // a rebuild is queued after 200 ms, otherwise after 3000 ms. For example,
                    // photoCount 12 gives 200 ms and 45 gives 3000 ms. An already pending rebuild
                    // is kept, so a run of batches does not keep pushing it back.
                    @Override
                    public void onProgress(@NonNull List<PhotoScanner2.RecoveredFile> list, float progress) {
                        if (!isActive()) return;
                        scanState = STATE_SCANNING;

                        addPhotos(list);
                        scheduleUpdate();

                        if (photoCount < 30) {
                            scheduleScroll(200);
                        } else {
                            scheduleScroll(3000);
                        }
                    }

                    // Person results use personPhotoCount instead: below 30 the list is rebuilt at
                    // once, otherwise after 3000 ms.
                    @Override
                    public void onResults(List<PhotoScanner2.RecoveredFile> allPhotos) {
                        if (!isActive()) return;
                        addPersonPhotos(allPhotos);
                        scheduleUpdate();

                        if (personPhotoCount < 30) {
                            scheduleScroll(0);
                        } else {
                            scheduleScroll(3000);
                        }

                        DebugLog.d("FaceDetectorManager", "人物照片数量：" + (allPhotos.size()));
                    }


                    // Cancellation is shown the same way as completion.
                    @Override
                    public void onCancelled() {
                        if (!isActive()) return;
                        scanState = STATE_COMPLETED;

                        scheduleUpdate();
                        handler.sendEmptyMessage(MSG_INDEX_UPDATE);
                        scheduleScroll(0);
                    }


                });

        updateUi();
    }

    /**
     * Sends MSG_UPDATE only if none is queued, so a burst of batches causes one refresh.
     */
    private synchronized void scheduleUpdate() {
        if (!handler.hasMessages(MSG_UPDATE)) {
            handler.sendEmptyMessage(MSG_UPDATE);
        }
    }

    /**
     * A zero delay replaces any pending rebuild with an immediate one, even during a scroll. A
     * positive delay is skipped while scrolling, since onScrollStopped reschedules during a scan.
     * It also never replaces a rebuild already queued, so the earliest scheduled time wins.
     */
    private synchronized void scheduleScroll(long delay) {
        if (delay == 0) {
            handler.removeMessages(MSG_UPDATE_TEMP);
            handler.sendEmptyMessage(MSG_UPDATE_TEMP);
        } else {
            if (scrollHelper.isScrolling()) {
                return;
            }
            if (!handler.hasMessages(MSG_UPDATE_TEMP)) {
                handler.sendEmptyMessageDelayed(MSG_UPDATE_TEMP, delay);
            }
        }
    }


    /**
     * The error, permission and loading states set fixed lists at once. Scanning and completed
     * states ask the scanner for items in the current category and order.
     */
    private void updateUi() {
        if (scanState == STATE_ERROR) {
            DebugLog.d("song", "扫描异常");
            adapter.setItems(dataProvider.showError());
        } else if (scanState == STATE_PERMISSION_DENIED) {
            DebugLog.d("song", "没有权限");
            adapter.setItems(dataProvider.showNoPermission());
        } else if (scanState == STATE_LOADING) {
            DebugLog.d("song", "展示loading");
            adapter.setItems(dataProvider.showProgressList());
        } else {

            //ui更新扫描数据
            scanner.getItemsAsync(host.getContext(), getGridHeight(), getGridWidth(),
                    new PhotoScanner.Callback<List<AppInitializer>>() {
                        @Override
                        public void onResult(List<AppInitializer> results) {

                            // The list is built on the main looper, and the isActive check drops
                            // it if destroy ran while the scanner was working.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isActive()){
                                        return;
                                    }
                                    List<ResultItem> list = null;
                                    // No items shows the empty page only once the scan is
                                    // completed. During a scan the loading list stays.
                                    if (results == null || results.isEmpty()) {

                                        //扫描完成没有数据为空
                                        if (scanState == STATE_COMPLETED) {
                                            list = dataProvider.showEmpty();
                                            DebugLog.d("song", "扫描完成没有数据");
                                        } else {
                                            list = dataProvider.showProgressList();
                                            DebugLog.d("song", "展示loading11111");
                                        }
                                    } else {
                                        DebugLog.d("song", "扫描有数据");
                                        list = dataProvider.showResults(results);
                                    }
                                    adapter.setItems(list);
                                }
                            });
                        }
                    });
        }
    }


    /**
     * Total files reported by onProgress, lowered when a previewed photo is removed. It feeds the
     * progress count and the 30-photo threshold.
     */
    private volatile int photoCount;
    /**
     * Guards photoCount changes, including the decrement in removePhoto, which does not hold the
     * controller monitor.
     */
    private final Object lock = new Object();

    /**
     * The whole batch size is counted before the items are processed. Each file's name, gif flag,
     * person flag and SOCIALITY category are copied onto the PhotoFile for its absolute path
     * before it goes to scanner.scan. A null or empty list changes nothing.
     */
    private synchronized void addPhotos(List<PhotoScanner2.RecoveredFile> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (lock) {
            photoCount += list.size();
        }
        for (PhotoScanner2.RecoveredFile file : list) {
            PhotoFile photoFile = PhotoFileFactory.getOrCreate(file.getFile().getAbsolutePath());
            String label;
            if ((label = file.getName()) != null) {
                photoFile.label = label;
            }
            // The gif flag is stored as isVideo, which the item click passes to the preview.
            photoFile.isVideo = file.isGif();
            photoFile.isPerson = file.isPerson();
            photoFile.isSocial = file.getCategory() == PhotoScanner2.FileCategory.SOCIALITY;
            scanner.scan(photoFile);
        }
    }


    /**
     * Unlike addPhotos, this leaves photoCount alone and sends each person entry to
     * scanner.scanPersons.
     */
    private synchronized void addPersonPhotos(List<PhotoScanner2.RecoveredFile> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (PhotoScanner2.RecoveredFile file : list) {
            // Null entries and entries whose isPerson is false are skipped, so isPerson is
            // always true below and every kept entry is counted.
            if (file == null || !file.isPerson()) {
                continue;
            }
            PhotoFile photoFile = PhotoFileFactory.getOrCreate(file.getFile().getAbsolutePath());
            String label;
            if ((label = file.getName()) != null) {
                photoFile.label = label;
            }
            photoFile.isPerson = file.isPerson();
            if (photoFile.isPerson) {
                personPhotoCount++;
            }
            photoFile.isSocial = file.getCategory() == PhotoScanner2.FileCategory.SOCIALITY;

            scanner.scanPersons(photoFile);
        }
    }


    /**
     * During a scan, the photo-scan text takes priority over the person text. If neither loader is
     * running, the previous progress state is kept. Any other scan state clears the progress text.
     */
    private synchronized void updateDisplayState() {
        dataProvider.setProgressCount(photoCount);
        if (scanState == STATE_SCANNING) {
            if (faceLoader.isPhotoScanRunning()) {
                //最终结果
                dataProvider.setProgressState(PROGRESS_SHOW_SCAN_TEXT);
            } else if (faceLoader.isFaceScanRunning()) {
                //人物
                dataProvider.setProgressState(PROGRESS_SHOW_PERSON_TEXT);
            }
        } else {
            dataProvider.setProgressState(PROGRESS_NONE);
        }
    }


    @NonNull
    public ResultItem getItem(int position) {
        return adapter.getItem(position);
    }


    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    private boolean isActive() {
        return running;
    }


    /**
     * running is cleared first so callbacks already in flight return early. The loader is then
     * cancelled, queued messages are dropped, the scanner is shut down, the adapter is reset and
     * the shared session is released.
     */
    public void destroy() {
        running = false;
        faceLoader.cancel();
        handler.removeMessages(MSG_UPDATE);
        handler.removeMessages(MSG_INDEX_UPDATE);
        handler.removeMessages(MSG_UPDATE_TEMP);
        if (scanner != null) {
            scanner.shutdown();
        }
        if (adapter != null) {
            adapter.resetState();
        }
        ScanSession.getInstance().release();
    }

    /**
     * Sums extra_photo_size from delete-lock results, defaulting to 0 when the extra is missing.
     */
    int totalPhotoSize = 0;

    /**
     * Reads the scanner's items synchronously for the current category and order, and keeps the
     * PhotoFile entries flagged isHidden. It returns null, not an empty list, when the scanner
     * returns null.
     */
    public synchronized List<PhotoFile> getSelectedPhotos() {
        List<PhotoFile> items = new ArrayList<>();

        List<AppInitializer> results = scanner.getItems(host.getContext(), getGridHeight(), getGridWidth());
        if (results == null) {
            return null;
        }

        for (ResultItem item : results) {
            if (item instanceof PhotoFile && ((PhotoFile) item).isHidden) {
                items.add(((PhotoFile) item));
            }
        }

        return items;
    }

    /**
     * True when the scanner holds no items for the current category.
     */
    public boolean isEmpty() {
        return scanner.getItemCount(host.getContext(), getGridHeight()) == 0;
    }

    /**
     * The sort order chosen on the tab row; it is passed to the scanner as the type argument.
     */
    public int getGridWidth() {
        return dataProvider.getOrder();
    }

    /**
     * The photo category chosen on the tab row; it is passed to the scanner as the group
     * argument.
     */
    public int getGridHeight() {
        return dataProvider.getCategory();
    }

    /**
     * Without permission, scanning starts later from onRequestPermissionsResult if the user grants
     * it.
     */
    public void scanIfPermitted() {
        if (hasStoragePermission()) {
            detectFaces();
        } else {
            requestStoragePermission();
        }
    }

    public void onResume() {


    }


    /**
     * Below API 23 permissions are granted at install, so the runtime check is skipped.
     */
    public boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(
                host.getContext(), permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(
                (Activity) host.getContext(),
                PERMISSIONS,
                PERMISSION_REQUEST_CODE
        );
    }

    /**
     * A denial leaves the no-permission list in place.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && hasStoragePermission()) {
            detectFaces();
        }
    }

    /**
     * After the scanner removes the photo, the count is lowered, progress is refreshed, and the
     * list and bottom bar are redrawn.
     */
    private void removePhoto(PhotoFile photoFile) {
        scanner.removeAndNotify(photoFile, new PhotoScanner.Callback<PhotoFile>() {
            @Override
            public void onResult(PhotoFile photoFile) {
                //页面销毁
                if (!isActive()) {
                    return;
                }
                synchronized (lock) {
                    photoCount--;
                }

                updateDisplayState();

                handler.sendEmptyMessage(MSG_UPDATE);
                scheduleScroll(0);

                handler.sendEmptyMessage(MSG_INDEX_UPDATE);
            }
        });
    }

    /**
     * A delete-lock result always triggers an immediate rebuild, even when it carries no data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WIFI_PHOTO_DELETE_LOCK_CODE) {
            scheduleScroll(0);
            if (data == null) {
                return;
            }
            totalPhotoSize += data.getIntExtra("extra_photo_size", 0);

        } else if (requestCode == PHOTO_PREVIEW_REQUEST_CODE) {
            if (data == null) {
                return;
            }
            // The photo is removed from the scanner's list, and its file is deleted from disk if
            // it exists. The result of the delete is not checked.
            final PhotoFile photoFile = PhotoFileFactory.getOrCreate(data.getStringExtra("result_image_path"));
            removePhoto(photoFile);
            File file = photoFile.getFile();
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }


    /**
     * Handler message kinds. Only their distinctness matters to the switch in handleMessage.
     */
    private final int MSG_UPDATE = 2006;
    private final int MSG_INDEX_UPDATE = 2005;
    private final int MSG_UPDATE_TEMP = 2004;
    private static final int PERMISSION_REQUEST_CODE = 1234;
    public static final int WIFI_PHOTO_DELETE_LOCK_CODE = 4342;
    public static final int PHOTO_PREVIEW_REQUEST_CODE = 4343;

    /**
     * Values of scanState. updateUi picks the list to show from these.
     */
    private static final int STATE_SCANNING = 1;
    private static final int STATE_COMPLETED = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_PERMISSION_DENIED = 4;
    private static final int STATE_LOADING = 5;

    /**
     * Values passed to dataProvider.setProgressState by updateDisplayState.
     */
    private static final int PROGRESS_NONE = 0;
    private static final int PROGRESS_SHOW_SCAN_TEXT = 1;
    private static final int PROGRESS_SHOW_PERSON_TEXT = 2;
}
