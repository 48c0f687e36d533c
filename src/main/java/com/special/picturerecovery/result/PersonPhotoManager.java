/*
 * Extends the grouping manager with a person group, used for group type 2. Each submitted photo is
 * also appended to personPhotos by an executor task. When asked at construction, the manager also
 * fills a bucket from the current scan group read through FileGroups. collectItems serves type 5
 * from personPhotos alone, puts the loaded bucket ahead of the date or age buckets for types 1 and
 * 2, and otherwise defers to the parent. remove clears the photo from the parent's orderings and
 * from every person collection.
 */
package com.special.picturerecovery.result;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.special.picturerecovery.helper.FileGroups;
import com.special.picturerecovery.helper.ScanStore;
import com.special.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class PersonPhotoManager extends PhotoGroupManager {
    /**
     * Person photos in the order their addPersonPhoto tasks ran, not sorted; only type 5 lists
     * them.
     */
    private final List<PhotoFile> personPhotos = new ArrayList<>();

    /**
     * Filled from stored scan records; loadRecords replaces the initial id 4006 with the group id
     * read from the store.
     */
    private final ScanBucketLoader personBucketManager = new ScanBucketLoader(4006);

    private final ScanBucket personLoader = new ScanBucket(5015);


    /**
     * Loading runs on the executor, so the person bucket may still be empty when the first query
     * arrives.
     */
    public PersonPhotoManager(ExecutorService newExecutor, boolean loadPersons) {
        super(newExecutor);
        if (loadPersons) {
            this.loadPersonBuckets();
        }
    }


    @Override
    public void remove(PhotoFile photo) {
        // Removes from the parent first, then from each person collection under its own lock;
        // photos match by path, so records loaded as separate instances are removed too.
        super.remove(photo);
        synchronized (this.personBucketManager) {
            this.personBucketManager.removePhoto(photo);
        }

        synchronized (this.personLoader) {
            this.personLoader.removePhoto(photo);
        }

        synchronized (this.personPhotos) {
            this.personPhotos.remove(photo);
        }

    }

    /***
     * 将扫描到的图片存放到collection对象中
     * @param context
     * @param type
     * @param includeHidden
     */
    @Override
    protected void collectItems(Context context, int type, boolean includeHidden) {
        // Type 5 returns without the parent's groups; an empty personPhotos list yields no items
        // at all, not even the header.
        if (type == 5) {
            synchronized (this.personPhotos) {
                if (!this.personPhotos.isEmpty()) {
                    /***
                     * topPadding 头部分割线
                     */
                    this.headerItem.sectionId = -1;
                    // Converted from 9dp on each call with the caller's context, so the padding
                    // follows that display's density.
                    this.headerItem.topPadding = ScreenUtils.dipToPx(context, 9.0F);
                    this.resultItems.add(this.headerItem);
                    this.resultItems.addAll(this.personPhotos);
                }

            }
        } else {
            // For types 1 and 2 the person bucket comes first and the parent's groups follow;
            // types 3 and 4 get only the parent's size lists.
            if (type == 1) {
                this.addPersonItems(this.resultItems, includeHidden);
            } else if (type == 2) {
                this.addPersonItems(this.resultItems, includeHidden);
            }

            /***
             *
             * 之后父的收集操作也会进行执行
             */
            super.collectItems(context, type, includeHidden);
        }

    }


    /***
     * 提交每个对象的时候调用
     * @param photo
     */
    @Override
    public synchronized void submit(PhotoFile photo) {
        /***
         * 人物照片列表
         */
        this.addPersonPhoto(photo);
        /***
         * 文件父类,文件时间,文件大小
         */
        super.submit(photo);
    }


    /**
     * Does nothing after shutdown; otherwise reads the current group off the calling thread.
     * Holding the bucket lock for the whole load means addPersonItems sees either no records or
     * all of them. Because loadRecords appends, calling this twice lists each record twice.
     */
    public void loadPersonBuckets() {
        if (this.executor.isShutdown()) {
            return;
        }

        executor.execute(new Runnable() {
            public void run() {
                /***
                 * first:分组id
                 * second:记录列表
                 */
                Pair<Integer, List<ScanStore.RecordEntry>> currentScanData = FileGroups.getCurrentGroup();
                // With no current group the bucket stays empty, so types 1 and 2 get no person
                // section.
                if (currentScanData != null) {
                    synchronized (PersonPhotoManager.this.personBucketManager) {
                        PersonPhotoManager.this.personBucketManager.loadRecords(currentScanData);
                    }
                }
            }
        });
    }

    /***
     * 主要是这里应该放入到人物组对象中
     * @param items
     * @param includeHidden
     */
    private void addPersonItems(List<AppInitializer> items, boolean includeHidden) {
        synchronized (this.personBucketManager) {
            List<PhotoFile> photos = this.personBucketManager.getPhotos();
            // The header is added only when the bucket has photos; the photos follow only when the
            // header is visible or includeHidden is true.
            if (photos != null && !photos.isEmpty()) {
                items.add(this.personBucketManager.info);
                if (this.personBucketManager.info.visible || includeHidden) {
                    items.addAll(photos);
                }
            }

        }
    }

    /***
     * 放入人物照片列表
     * @param photo
     */
    public void addPersonPhoto(final PhotoFile photo) {
        // The append runs asynchronously, so a photo submitted just before a type 5 query may not
        // be listed yet; a photo added twice is kept twice.
        if (this.executor.isShutdown()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (PersonPhotoManager.this.personPhotos) {
                    PersonPhotoManager.this.personPhotos.add(photo);
                    Log.d("photo-recovery-log", " list中人物照片数量：" + PersonPhotoManager.this.personPhotos.size());
                }
            }
        });

    }

    public static class ScanBucket extends PhotoGroupManager.Bucket {
        public ScanBucket(int newId) {
            super(newId);
        }
    }

    public static class ScanBucketLoader extends PhotoGroupManager.Bucket {
        public ScanBucketLoader(int newId) {
            super(newId);
        }

        /***
         *
         * 读取扫描记录到当前分组
         */
        public void loadRecords(Pair<Integer, List<ScanStore.RecordEntry>> pair) {
            // Bucket.setId also refreshes the header name for the new id.
            setId(pair.first);
            if (pair.second != null) {

                for (ScanStore.RecordEntry aim : pair.second) {
                    // createFile rather than getOrCreate, so these instances are separate from the
                    // factory cache; equality by path still lets remove match them.
                    PhotoFile photo = PhotoFileFactory.createFile(aim.path);
                    photos.add(photo);
                }

            }
        }
    }
}
