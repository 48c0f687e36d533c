/*
 * Copies selected photo files into a fixed recovery folder on external storage, and lists that
 * folder's images through MediaStore. recoverItems queues one RecoveryTask per item on a
 * four-thread pool. Each task reserves a unique target path through createTargetFile, copies the
 * bytes with copyFile, then asks the media scanner to index the result, which is what lets
 * queryRecoveredImages find it by bucket name. existingPaths is shared by all tasks: it is seeded
 * from the folder at construction and records each path handed out. After stopAndGetPending or
 * shutdown, the executor rejects further recoverItems calls on this instance.
 */
package com.special.picturerecovery;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.special.picturerecovery.helper.FileFormats;
import com.special.picturerecovery.model.PhotoItem;
import com.special.picturerecovery.result.PhotoFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecoveryManager {

    /**
     * Up to four copies run at once; the pool is created once per instance and is not recreated
     * after shutdown.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    private Context context;
    /**
     * Evaluated once at class load; its last segment is the same name queryRecoveredImages uses as
     * the MediaStore bucket filter.
     */
    public static final String recoveryDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "手机照片恢复";
    /**
     * Filled once by the static block with each extension declared in FileFormats.Format;
     * ensureExtension keeps a file's own extension when it appears here.
     */
    private static List<String> extensions = new ArrayList<>();
    /**
     * Paths already taken in the recovery folder. It is copy-on-write because pool threads remove
     * entries in RecoveryTask.run without the lock that guards createTargetFile.
     */
    List<String> existingPaths = new CopyOnWriteArrayList<>();

    static {
        initExtensions();
    }

    public RecoveryManager(Context context) {
        this.context = context;
        // Seeding from disk makes createTargetFile skip the names of files recovered in earlier
        // sessions.
        loadExistingFiles();
    }

    /**
     * Leaves the list empty if the folder is missing, or if listFiles returns null because the
     * path is not a readable directory.
     */
    private void loadExistingFiles() {
        File rDir = new File(recoveryDir);
        if (!rDir.exists()) {
            return;
        }
        File[] files = rDir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            existingPaths.add(f.getAbsolutePath());
        }
    }

    private static void initExtensions() {
        FileFormats.Format[] values = FileFormats.Format.values();
        for (int i = 0; i < values.length; i++) {
            FileFormats.Format f = values[i];
            extensions.add(f.extension);
        }
    }

    /**
     * Returns at once; results arrive through the listener from pool threads, in no fixed order.
     */
    public void recoverItems(List<PhotoFile> items, RecoveryListener listener) {
        for (int i = 0; i < items.size(); i++) {
            PhotoFile item = items.get(i);
            RecoveryTask task = new RecoveryTask(context, item, listener);
            executor.execute(task);
        }
    }

    /**
     * Returns the items whose tasks were still queued, so the caller can resume them later; tasks
     * already running are interrupted but not listed. Returns null, not an empty list, when the
     * pool was already shut down.
     */
    public ArrayList<PhotoFile> stopAndGetPending() {
        if (executor.isShutdown()) {
            return null;
        }
        List<Runnable> runnables = executor.shutdownNow();
        ArrayList<PhotoFile> result = new ArrayList<>();
        for (int i = 0; i < runnables.size(); i++) {
            Runnable r = runnables.get(i);
            if (r instanceof RecoveryTask) {
                result.add(((RecoveryTask) r).getItem());
            }
        }
        return result;
    }

    /**
     * Lets queued and running tasks finish but accepts no new ones.
     */
    public void shutdown() {
        if (executor.isShutdown()) {
            return;
        }
        executor.shutdown();
    }

    /**
     * Returns true only when the source was read to end of stream without an I/O error; an
     * existing destination is truncated first. Both streams are closed in finally whether or not
     * the copy succeeded.
     */
    public boolean copyFile(File srcFile, File destFile) {
        if (!srcFile.exists()) {
            return false;
        }
        boolean success = false;
        FileInputStream srcFileInputStream = null;
        FileOutputStream destFileOutputStream = null;
        try {
            srcFileInputStream = new FileInputStream(srcFile);
            destFileOutputStream = new FileOutputStream(destFile);
            byte[] buf = new byte[4096];
            int i = 0;
            // read returns -1 at end of stream; each pass writes up to 4 KB.
            while ((i = srcFileInputStream.read(buf)) > 0) {
                destFileOutputStream.write(buf, 0, i);
            }
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (srcFileInputStream != null) {
                try {
                    srcFileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (destFileOutputStream != null) {
                try {
                    destFileOutputStream.flush();
                    // Syncing forces the bytes to the device before the media scan is requested,
                    // so the scanner does not see a partly written file.
                    destFileOutputStream.getFD().sync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    destFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    public class RecoveryTask implements Runnable {

        Context context;
        PhotoFile item;
        RecoveryListener listener;

        public RecoveryTask(Context context, PhotoFile item, RecoveryListener listener) {
            this.context = context;
            this.item = item;
            this.listener = listener;
        }

        @Override
        public void run() {
            // If the copy fails, the target file is removed and the listener hears of the failure
            // instead. The callbacks run on a pool thread, not the main thread.
            item.isHidden = false;
            // Reserves the path and creates an empty file there before copying, so a parallel task
            // cannot pick the same name.
            String filePath = createTargetFile(item.getFileName(), item.label);
            File destFile = new File(filePath);
            if (!copyFile(item.getFile(), destFile)) {
                destFile.delete();
                // Releasing the reservation lets a later task use this name again.
                existingPaths.remove(filePath);
                if (listener != null) {
                    listener.onItemFailed(item);
                }
                return;
            }
            // Asks the media scanner to index the new file; without this the file does not appear
            // in queryRecoveredImages.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile));
            context.sendBroadcast(intent);
            if (listener != null) {
                listener.onItemRecovered(item);
            }
        }

        public PhotoFile getItem() {
            return item;
        }
    }

    public interface RecoveryListener {

        void onItemRecovered(PhotoFile item);

        void onItemFailed(PhotoFile item);
    }


    /**
     * Synchronized so two tasks cannot check and claim the same path at once. Example: if a.jpg is
     * taken, the candidates are a.jpg, a(1).jpg, a(2).jpg and so on, and the first free one is
     * returned; a name without a dot gets the suffix at its end. At most 101 candidates, with
     * suffixes up to (100), are tried, and the loop then ends on the last one tried. An empty file
     * name is first replaced by a random UUID.
     */
    private synchronized String createTargetFile(String fileName, String label) {
        File f = null;
        String name;
        if (TextUtils.isEmpty(fileName)) {
            fileName = randomName();
        }
        String newName = ensureExtension(fileName, label);
        String newPath = recoveryDir + File.separator + newName;
        int index = 0;
        // Append "(index)" before the extension until an unused path is found
        while (true) {
            if (index > 100) {
                break;
            }
            try {
                if (index != 0) {
                    name = newName;
                    try {
                        int suffixPos = newName.lastIndexOf(".");
                        if (suffixPos == -1) {
                            name = newName + "(" + index + ")";
                        } else {
                            String sufix = newName.substring(suffixPos);
                            name = newName.substring(0, suffixPos) + "(" + index + ")" + sufix;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    name = newName;
                }
                index++;
                newPath = recoveryDir + File.separator + name;
                f = new File(newPath);
                File path = f.getParentFile();
                // Creates the recovery folder the first time a file is placed in it.
                if (!path.exists()) {
                    path.mkdirs();
                }
                // Names reserved in this session or found at startup are skipped before the file
                // system is consulted.
                if (existingPaths.contains(newPath)) {
                    continue;
                }
                if (!f.exists()) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // Recording the path reserves it for later calls; RecoveryTask removes it again if the
        // copy fails.
        existingPaths.add(newPath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newPath;
    }

    /**
     * Returns a name that ends in the label's lowercase extension, unless its current extension
     * already matches the label or is any known format. Examples with label JPG: .thumb becomes
     * thumb.jpg; photo.jpg and photo.png stay as they are; photo.tmp becomes a UUID plus .jpg if
     * tmp is not a known format. Any exception, such as one from an empty name, returns the input
     * unchanged.
     */
    private String ensureExtension(String fileName, String label) {
        int i;
        try {
            // A leading dot marks a hidden file on Android's file system, so it is dropped.
            if (fileName.substring(0, 1).equals(".")) {
                fileName = fileName.substring(1);
            }
            int pos = fileName.lastIndexOf(".");
            if (pos == -1) {
                return fileName + "." + label.toLowerCase();
            }
            String ext = fileName.substring(pos + 1);
            if (ext.toLowerCase().equals(label.toLowerCase())) {
                return fileName;
            }
            for (i = 0; i < extensions.size(); i++) {
                String knownExt = extensions.get(i);
                if (knownExt.toLowerCase().equals(ext.toLowerCase())) {
                    return fileName;
                }
            }
            return randomName() + "." + label.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return fileName;
        }
    }

    /**
     * Returns a random 36-character UUID string, used when a name is empty or its extension is not
     * recognised.
     */
    public synchronized String randomName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Lists images whose MediaStore bucket name equals the recovery folder's name, newest
     * modification first, using each row's _data path. Any error, including a missing _data
     * column, ends the scan and returns the rows read so far; a null cursor gives an empty list.
     */
    public static List<PhotoItem> queryRecoveredImages(Context context) {
        ContentResolver resolver = context.getContentResolver();
        List<PhotoItem> resultList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
            String[] whereValue = {"手机照片恢复"};
            String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, whereValue, orderBy);
            while (cursor != null) {
                if (!cursor.moveToNext()) {
                    break;
                }
                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                PhotoItem model = new PhotoItem();
                model.file = new File(path);
                model.selected = false;
                resultList.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }
}
