/*
 * Runs a background photo sweep while a saved preference allows it. PhotoScanner2 reports found
 * files in batches. Each batch is cut down to files not yet saved in store whose age falls in a
 * FileAgeRanges range, and those go to FaceDetectorManager. The scan ends in two cases: detection
 * reports faces while hasEnoughPhotos sees 8 cached paths in one age bucket, or the detector shuts
 * down. Either way the FileCache is saved and the preference is set to 0, so later startScan calls
 * return at once.
 */
package com.special.picturerecovery.helper;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.special.common.prefs.AppPrefs;
import com.special.picturerecovery.PhotoScanner2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoAdvanceScanner {
    private static volatile PhotoAdvanceScanner instance;
    private PhotoScanner2 scanner;
    private FaceDetectorManager recognizer;
    /**
     * onFacesFound checks this flag, so results that arrive after a stop are ignored. stopScan
     * checks it, so cancellation runs only once.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);

    public static PhotoAdvanceScanner getInstance(){
        // Double-checked locking; the volatile field makes a fully built instance visible to
        // threads that skip the lock.
        if(instance == null){
            synchronized (PhotoAdvanceScanner.class){
                if(instance == null){
                    instance = new PhotoAdvanceScanner();
                }
            }
        }

        return instance;
    }

    /**
     * 开始扫描
     */
    public void startScan(Context context){
        if(shouldScan() == false){
            // 没有开启时不需要扫描
            return;
        }

        // Set before the recognizer and scanner are created, so callbacks that fire at once
        // already see an active scan. The recognizer is created first because onProgress submits
        // files to it.
        scanning.set(true);

        // ----- 人脸识别 --------------------

        recognizer = new FaceDetectorManager(context);
        recognizer.setCallback(new FaceDetectorManager.Callback(){
            @Override
            public void onFacesFound(List<PhotoScanner2.RecoveredFile> photos) {
                // Stops only while the scan is still active and once some age bucket of the cached
                // paths holds 8 files. Otherwise detection goes on with later batches.
                if(isScanning() && hasEnoughPhotos()){
                    Log.d("PhotoAdvanceScanner", "识别到8张符合的照片，结束！");
                    stopScan();

                    // The cache is saved, then setScanState(0) writes the value that isScanEnabled
                    // treats as off.
                    FileCache.getInstance().save();

                    // 退出扫描模式
                    setScanState(0);
                }
            }

            @Override
            public void onDetectStart(List<PhotoScanner2.RecoveredFile> photos) {
            }

            @Override
            public void onShutdown() {
                Log.d("PhotoAdvanceScanner", "人脸识别结束");
                // Runs whether or not enough photos were found. A shut-down detector therefore
                // also ends the scan and turns the feature off.
                stopScan();

                FileCache.getInstance().save();

                // 退出扫描模式
                setScanState(0);
            }

            @Override
            public void onError(Exception err) {

            }
        });

        // ----- 照片扫描 --------------------

        scanner = new PhotoScanner2(context);
        // Only onProgress acts; the start, error and finish callbacks are empty.
        scanner.startScan(new PhotoScanner2.ScanListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(@NonNull List<PhotoScanner2.RecoveredFile> files, float percentage) {
                // 如果有符合的那么就进行人脸识别
                List<PhotoScanner2.RecoveredFile> newFiles = new ArrayList<>();
                // Keeps only files not yet saved in store.
                for(PhotoScanner2.RecoveredFile file : files){
                    if(file.isSavedInStore() == false){
                        newFiles.add(file);
                    }
                }

                // 过滤掉时间不符合的
                for(Iterator<PhotoScanner2.RecoveredFile> it = newFiles.iterator(); it.hasNext(); ){
                    PhotoScanner2.RecoveredFile file = it.next();
                    if(file.getFile() != null){
                        // Age is the current time minus the last-modified time, in milliseconds.
                        // Files outside every FileAgeRanges range are dropped.
                        long delta = System.currentTimeMillis() - file.getFile().lastModified();
                        if(FileAgeRanges.isInAnyRange(delta) == false){
                            it.remove();
                        }
                    }
                }

                // 开始识别符合的
                if(!newFiles.isEmpty()){
                    for(PhotoScanner2.RecoveredFile file : newFiles){
                        Log.d("PhotoAdvanceScanner", new Date(file.getFile().lastModified()).toString());
                    }
                    Log.d("PhotoAdvanceScanner", "正在识别符合年份的照片 : " + newFiles.size() +"张");
                    recognizer.submit(newFiles);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }

            @Override
            public void onFinish() {

            }
        });

    }

    public boolean isScanning(){
        return scanning.get();
    }

    public void stopScan(){
        // Only the first call does anything. If onFacesFound and then onShutdown both call it, the
        // scanner and recognizer are cancelled once.
        if(scanning.get()){
            scanning.set(false);

            if(scanner != null){
                scanner.cancelScan();
            }

            if(recognizer != null){
                recognizer.cancelAll();
            }
        }
    }

    /**
     * The enabled preference alone decides whether a scan starts.
     */
    private boolean shouldScan(){
        // 判断是否已经开启扫描
        boolean enabled = isScanEnabled();
        if(!enabled){
            // 没有开启
            return false;
        }

        return true;
    }

    /**
     * Sorts the cached paths into two families of buckets, 'about N years' and 'over N years'.
     * Only paths that still exist and have a positive age are counted. Returns true as soon as any
     * single bucket holds 8 or more files. Otherwise, including for a null or empty path list, it
     * returns false.
     */
    private boolean hasEnoughPhotos(){
        // 过往年份的照片, 任一年份段至少8张即可
        List<String> filePaths = FileCache.getInstance().getPaths();
        if (filePaths != null && filePaths.isEmpty() == false) {

            List<File> fourYearFiles = new ArrayList<>();
            List<File> threeYearFiles = new ArrayList<>();
            List<File> twoYearFiles = new ArrayList<>();
            List<File> oneYearFiles = new ArrayList<>();

            List<File> overFour = new ArrayList<>();
            List<File> overThree = new ArrayList<>();
            List<File> overTwo = new ArrayList<>();
            List<File> overOne = new ArrayList<>();

            for (String filePath : filePaths) {
                File f = new File(filePath);
                if (f.exists() == false) {
                    continue;
                }
                long delta = System.currentTimeMillis() - f.lastModified();
                // An age of zero or less, from a file modified now or in the future, is skipped.
                if(delta <= 0){
                    continue;
                }

                // Each if-chain stops at its first match, from four years down to one. A file thus
                // lands in at most one 'about' bucket and at most one 'over' bucket. With 5 files
                // in one bucket and 3 in another, neither reaches 8, so the result is false.
                if (FileAgeRanges.isAboutFourYears(delta)) {
                    fourYearFiles.add(f);
                } else if (FileAgeRanges.isAboutThreeYears(delta)) {
                    threeYearFiles.add(f);
                } else if (FileAgeRanges.isAboutTwoYears(delta)) {
                    twoYearFiles.add(f);
                } else if (FileAgeRanges.isAboutOneYear(delta)) {
                    oneYearFiles.add(f);
                }

                if(FileAgeRanges.isOverFourYears(delta)){
                    overFour.add(f);
                } else if(FileAgeRanges.isOverThreeYears(delta)){
                    overThree.add(f);
                } else if(FileAgeRanges.isOverTwoYears(delta)){
                    overTwo.add(f);
                } else if(FileAgeRanges.isOverOneYear(delta)){
                    overOne.add(f);
                }
            }

            if (fourYearFiles.size() >= 8) {
                return true;
            }

            if (threeYearFiles.size() >= 8) {
                return true;
            }

            if (twoYearFiles.size() >= 8) {
                return true;
            }

            if (oneYearFiles.size() >= 8) {
                return true;
            }

            if(overFour.size() >= 8){
                return true;
            }

            if(overThree.size() >= 8){
                return true;
            }

            if(overTwo.size() >= 8){
                return true;
            }

            if(overOne.size() >= 8){
                return true;
            }
        }
        return false;
    }

    private static String SCAN_KEY = "PHOTO_ADVANCE_SACN_KEY";
    public static boolean isScanEnabled(){
        // The stored int defaults to 1, so scanning is on until setScanState writes another value;
        // only 1 means on.
        int state = AppPrefs.getInstance().getInt("key_photo_recovery_scan", 1);
        return state == 1;
    }

    /**
     * Writes the same key that isScanEnabled reads; the scan writes 0 when it ends.
     */
    public static void setScanState(int state){
        AppPrefs.getInstance().putInt("key_photo_recovery_scan", state);
    }
}
