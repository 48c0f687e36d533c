/*
 * Keeps every submitted photo in four orderings, each built by its own background task on the
 * shared executor. Date buckets hold photos ascending by modification time, age buckets use the
 * same keys with photos descending, and two flat lists are sorted by file size ascending and
 * descending. Keys are 1001 to 1003 for files up to about a year old, and 2000 plus whole years
 * for older ones. getItems clears resultItems and lets collectItems flatten the ordering chosen by
 * type 1 to 4 into headers and photos; subclasses extend collectItems.
 */
package com.special.picturerecovery.result;

import android.content.Context;

import androidx.annotation.NonNull;

import com.special.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class PhotoGroupManager {


    /***
     * 按照文件大小排序
     */
    private final List<PhotoFile> sizeSortedA = new ArrayList<>();

    /***
     * 按照文件大小排序
     */
    private final List<PhotoFile> sizeSortedB = new ArrayList<>();

    /***
     * 按照修改时间排序
     */
    private final List<PhotoFile> dateSortedA = new ArrayList<>();

    /***
     * 按照修改时间排序
     */
    private final List<PhotoFile> dateSortedB = new ArrayList<>();


    /***
     * 所有文件,按照文件大小升序
     */
    private final List<PhotoFile> allItems = new ArrayList<>();

    /***
     * 所有文件,按照文件大小降序
     */
    private final List<PhotoFile> allItemsBySize = new ArrayList<>();

    /**
     * Date buckets by key; within each bucket photos ascend by lastModified, and type 1 lists keys
     * ascending, so 1001 comes first.
     */
    private final Map<Integer, Bucket> dateBuckets = new HashMap<>();
    /**
     * Same keys as dateBuckets, but photos descend by lastModified and type 2 lists keys
     * descending, so the oldest year comes first.
     */
    private final Map<Integer, Bucket> ageBuckets = new HashMap<>();


    /***
     * 用于进行头部分割线的管理
     */
    protected SectionHeader headerItem = new SectionHeader();

    /**
     * Rebuilt on each getItems call and returned as is, so a caller holding the previous result
     * sees it cleared and refilled.
     */
    protected List<AppInitializer> resultItems = new ArrayList<>();

    /**
     * Scratch list of bucket keys, shared by types 1 and 2 and sorted anew on each collection
     * under its own lock.
     */
    private final List<Integer> sortedKeys = new ArrayList<>();


    /**
     * Group type assigned by PhotoScanner.getManager.
     */
    public int type;

    protected ExecutorService executor;


    public PhotoGroupManager(ExecutorService newExecutor) {
        executor = newExecutor;
    }


    /**
     * Queues four independent tasks, one per ordering. The pool may run them in any order and in
     * parallel, so right after submit the photo may be in none, some or all orderings. After
     * executor shutdown the photo is dropped. Submitting the same photo twice inserts it twice.
     */
    public synchronized void submit(PhotoFile photo) {
        if (executor.isShutdown()) {
            return;
        }

        /***
         *
         * 处理按照时间的分类
         */
        executor.execute(new Runnable() {
            public void run() {
                addToDateBucket(photo);
            }
        });

        /****
         * 处理按照年龄的分类
         */
        executor.execute(new Runnable() {
            public void run() {
                addToAgeBucket(photo);
            }
        });

        /***
         *
         * 按照文件大小排序
         */
        executor.execute(new Runnable() {
            public void run() {
                insertBySize(photo);
            }
        });
        executor.execute(new Runnable() {
            public void run() {
                insertBySizeB(photo);
            }
        });

    }

    /**
     * Takes each scratch lock before the list or map lock, in the same order the insert methods
     * use, so a removal can't fall between an insert's copy and its write-back and be undone.
     * ArrayList.remove drops only the first entry equal by path.
     */
    public void remove(PhotoFile photo) {
        synchronized (this.sizeSortedA) {
            synchronized (this.allItems) {
                this.allItems.remove(photo);
            }
        }
        synchronized (this.sizeSortedB) {
            synchronized (this.allItemsBySize) {
                this.allItemsBySize.remove(photo);
            }
        }
        synchronized (this.dateSortedA) {
            synchronized (this.dateBuckets) {
                this.notifyBuckets(this.dateBuckets, photo);
            }
        }
        synchronized (this.dateSortedB) {
            synchronized (this.ageBuckets) {
                this.notifyBuckets(this.ageBuckets, photo);
            }
        }
    }

    /**
     * Returns the shared resultItems list, not a copy; for example, type 3 with two photos gives
     * the header, then the smaller file, then the larger.
     */
    @NonNull
    public List<AppInitializer> getItems(Context context, int type, boolean includeHide) {
        resultItems.clear();
        collectItems(context, type, includeHide);
        return resultItems;
    }


    /**
     * Removes the photo from every bucket in the map, since the caller doesn't know which key it
     * was filed under. Emptied buckets stay in the map, and collectItems skips them.
     */
    private void notifyBuckets(Map<Integer, Bucket> buckets, PhotoFile photo) {
        Iterator value = buckets.entrySet().iterator();

        while (value.hasNext()) {
            Map.Entry next = (Map.Entry) value.next();
            PhotoGroupManager.Bucket bucket = (PhotoGroupManager.Bucket) next.getValue();
            if (bucket != null) {
                bucket.removePhoto(photo);
            }
        }

    }


    /***
     * 按照修改时间分到各个时间段
     * @param photo
     */
    private void addToDateBucket(final PhotoFile photo) {
        // Files with no File object get no date bucket.
        File file = photo.getFile();
        if (file == null) {
            return;
        }

        long dateMills = file.lastModified();
        long timeMills = 1325347200000L;

        long result = dateMills - timeMills;

        // Files modified before the fixed cutoff get no date bucket; a missing file reports 0 from
        // lastModified and is skipped here too.
        if (result < 0L) {
            return;
        }
        /***
         * 现在的系统时间-文件的修改时间
         * 约一年的毫秒数
         */
        long createTimeMills = System.currentTimeMillis() - file.lastModified();

        // More than one year-constant of age gives 2000 plus whole years; for example, an age of
        // 2.5 × 31449600000 ms divides to 2 and gives key 2002. The key 2000 itself is never
        // produced.
        if (createTimeMills > 31449600000L) {
            /***
             * 这里的int取值为2000加上年数
             */
            this.insertByDate((int) (createTimeMills / 31449600000L) + 2000, photo);
        } else if (createTimeMills > 15724800000L) {
            this.insertByDate(1003, photo);
        } else if (createTimeMills > 2620800000L) {
            this.insertByDate(1002, photo);
        } else {
            // Also reached when lastModified lies in the future, because the age is then negative.
            this.insertByDate(1001, photo);
        }
    }

    /***
     * key bucket的id
     * @param key
     * @param photo
     */
    private void insertByDate(int key, PhotoFile photo) {
        // Copies the bucket into the scratch list, binary-searches the insertion point by
        // lastModified, then writes the list back. The scratch lock is held throughout, so remove
        // and other date inserts wait for it.
        synchronized (dateSortedA) {
            this.dateSortedA.clear();
            synchronized (this.dateBuckets) {
                Bucket bucket = this.dateBuckets.get(key);
                // Creates the bucket on first use of this key; its header gets the key as id.
                if (bucket == null) {
                    bucket = new Bucket(key);
                    dateBuckets.put(key, bucket);
                }
                this.dateSortedA.addAll(bucket.photos);
            }

            long result;
            int index = 0;
            int start = 0;
            int end = this.dateSortedA.size() - 1;
            // Binary search over an ascending list. A later time moves start past mid, and an
            // earlier one moves end below it. When start passes end, index equals start, which is
            // the insertion point. Example: times 10, 20, 30 and new time 25: mid 1 (20) goes
            // right and start becomes 2; mid 2 (30) goes left and end becomes 1; the photo is
            // inserted at 2. An equal time stops at that element and inserts before it. An empty
            // list inserts at 0.
            do {
                if (start > end) {
                    break;
                }

                result = photo.getFile().lastModified();

                /***
                 * 查找中间的对象
                 */
                index = start + end;
                index /= 2;
                /***
                 * 查找中间对象最后修改时间
                 */
                long temp = this.dateSortedA.get(index).getFile().lastModified();
                if (result == temp) {
                    break;
                }
                if (result > temp) {
                    index++;
                    start = index;
                } else {
                    end = index - 1;
                }
            } while (true);

            this.dateSortedA.add(index, photo);


            // Looked up again inside a fresh map lock; the bucket exists because it was created
            // above, and removal only empties buckets, never deletes them.
            synchronized (this.dateBuckets) {
                Bucket bucket = this.dateBuckets.get(key);
                bucket.photos.clear();
                bucket.photos.addAll(this.dateSortedA);
            }

        }
    }

    /**
     * Uses the same cutoff and key rules as addToDateBucket, but files photos into ageBuckets.
     */
    private void addToAgeBucket(final PhotoFile photo) {
        File file = photo.getFile();
        if (file == null) {
            return;
        }

        /***
         * 一个默认的时间
         */
        long timeMills = 1325347200000L;
        long result = file.lastModified() - timeMills;
        if (result < 0L) {
            return;
        }

        /***
         * 系统当前时间-文件修改的时间
         * 约1年的毫秒数
         */
        long createTimeMills = System.currentTimeMillis() - file.lastModified();
        if (createTimeMills > 31449600000L) {
            this.insertByAge((int) (createTimeMills / 31449600000L) + 2000, photo);
        } else if (createTimeMills > 15724800000L) {
            this.insertByAge(1003, photo);
        } else if (createTimeMills > 2620800000L) {
            this.insertByAge(1002, photo);
        } else {
            this.insertByAge(1001, photo);
        }
    }

    /***
     * 按照修改时间降序存储
     */
    private void insertByAge(int key, PhotoFile photo) {
        // Follows the same copy, search and write-back steps as insertByDate, with the comparison
        // reversed so each bucket stays newest first.
        synchronized (this.dateSortedB) {
            this.dateSortedB.clear();
            synchronized (this.ageBuckets) {
                Bucket ageBucket = this.ageBuckets.get(key);
                if (ageBucket == null) {
                    ageBucket = new Bucket(key);
                    this.ageBuckets.put(key, ageBucket);
                }
                this.dateSortedB.addAll(ageBucket.photos);
            }

            long result;
            int index = 0;
            int start = 0;
            int end = this.dateSortedB.size() - 1;
            do {
                if (start > end) {
                    break;
                }

                result = photo.getFile().lastModified();
                index = start + end;
                index /= 2;
                long temp = this.dateSortedB.get(index).getFile().lastModified();
                if (result == temp) {
                    break;
                }
                // An earlier time moves right, so the list stays descending; for example, 30, 20,
                // 10 with new time 25 inserts at 1.
                if (result < temp) {
                    index++;
                    start = index;
                } else {
                    end = index - 1;
                }
            } while (true);

            this.dateSortedB.add(index, photo);
            synchronized (this.ageBuckets) {
                Bucket bucket = this.ageBuckets.get(key);
                bucket.photos.clear();
                bucket.photos.addAll(this.dateSortedB);
            }

        }
    }

    /***
     * 按照文件的大小进行一个排序存储
     * @param photo
     */
    private void insertBySize(PhotoFile photo) {
        // Follows the same pattern over the whole allItems list, keyed by File.length and
        // ascending; a missing file has length 0 and sorts first.
        synchronized (this.sizeSortedA) {
            this.sizeSortedA.clear();
            synchronized (this.allItems) {
                this.sizeSortedA.addAll(this.allItems);
            }

            long result;
            int index = 0;
            int start = 0;
            int end = this.sizeSortedA.size() - 1;
            do {
                if (start > end) {
                    break;
                }

                result = photo.getFile().length();

                index = start + end;
                index /= 2;

                long temp = this.sizeSortedA.get(index).getFile().length();
                if (result == temp) {
                    break;
                }
                if (result > temp) {
                    index++;
                    start = index;
                } else {
                    end = index - 1;
                }
            } while (true);

            this.sizeSortedA.add(index, photo);
            synchronized (this.allItems) {
                this.allItems.clear();
                this.allItems.addAll(this.sizeSortedA);
            }

        }
    }

    /***
     * 按照文件大小降序存储
     */
    private void insertBySizeB(PhotoFile photo) {
        // Descending by length: a smaller file moves right, so the largest file stays at index 0.
        synchronized (this.sizeSortedB) {
            this.sizeSortedB.clear();
            synchronized (this.allItemsBySize) {
                this.sizeSortedB.addAll(this.allItemsBySize);
            }

            long result;
            int index = 0;
            int start = 0;
            int end = this.sizeSortedB.size() - 1;
            do {
                if (start > end) {
                    break;
                }

                result = photo.getFile().length();
                index = start + end;
                index /= 2;
                long temp = this.sizeSortedB.get(index).getFile().length();
                if (result == temp) {
                    break;
                }
                if (result < temp) {
                    index++;
                    start = index;
                } else {
                    end = index - 1;
                }
            } while (true);

            this.sizeSortedB.add(index, photo);
            synchronized (this.allItemsBySize) {
                this.allItemsBySize.clear();
                this.allItemsBySize.addAll(this.sizeSortedB);
            }

        }
    }


    /***
     * 将扫描到的图片,放入到list中
     * @param context
     * @param type
     * @param includeHidden
     */
    protected void collectItems(Context context, int type, boolean includeHidden) {


        // Type 1 lists date buckets with keys ascending, for example 1001, 1002, 2001, 2003.
        if (type == 1) {
            // Holds dateBuckets for the whole walk, so no insert can write a bucket back while it
            // is being copied out.
            synchronized (this.dateBuckets) {
                synchronized (this.sortedKeys) {
                    this.sortedKeys.clear();
                    Iterator iterator = this.dateBuckets.keySet().iterator();

                    while (iterator.hasNext()) {
                        Integer key = (Integer) iterator.next();
                        this.sortedKeys.add(key);
                    }

                    Collections.sort(this.sortedKeys, new Comparator<Integer>() {
                        @Override
                        public int compare(Integer first, Integer second) {
                            return this.compareKeys(first, second);
                        }

                        public int compareKeys(Integer first, Integer second) {
                            // Plain subtraction is enough, because keys are small positive ints.
                            return first - second;
                        }
                    });


                    iterator = this.sortedKeys.iterator();

                    while (iterator.hasNext()) {
                        Integer key = (Integer) iterator.next();
                        Bucket bucket = this.dateBuckets.get(key);
                        // Skips empty buckets left behind by removals. A bucket's header is listed
                        // even when hidden; its photos are listed only when it is visible or
                        // includeHidden is true.
                        if (bucket != null && !bucket.photos.isEmpty()) {
                            this.resultItems.add(bucket.info);
                            if (bucket.info.visible || includeHidden) {
                                this.resultItems.addAll(bucket.photos);
                            }
                        }
                    }

                }
            }
        } else if (type == 2) {
            // Type 2 walks ageBuckets with keys descending, for example 2003, 2001, 1002, 1001.
            synchronized (this.ageBuckets) {
                synchronized (this.sortedKeys) {
                    this.sortedKeys.clear();
                    Iterator iterator = this.ageBuckets.keySet().iterator();

                    while (iterator.hasNext()) {
                        Integer key = (Integer) iterator.next();
                        this.sortedKeys.add(key);
                    }

                    Collections.sort(this.sortedKeys, new Comparator<Integer>() {
                        @Override
                        public int compare(Integer first, Integer second) {
                            return this.compareKeys(first, second);
                        }

                        public int compareKeys(Integer first, Integer second) {
                            return second - first;
                        }
                    });
                    iterator = this.sortedKeys.iterator();

                    while (iterator.hasNext()) {
                        Integer key = (Integer) iterator.next();
                        Bucket bucket = this.ageBuckets.get(key);
                        if (bucket != null && !bucket.photos.isEmpty()) {
                            this.resultItems.add(bucket.info);
                            if (bucket.info.visible || includeHidden) {
                                this.resultItems.addAll(bucket.photos);
                            }
                        }
                    }

                }
            }
        } else if (type == 3) {
            // Types 3 and 4 list the shared header followed by the whole size-ordered list;
            // nothing is added when that list is empty.
            synchronized (this.allItems) {
                if (!this.allItems.isEmpty()) {
                    this.headerItem.sectionId = -1;
                    this.headerItem.topPadding = ScreenUtils.dipToPx(context, 9.0F);
                    this.resultItems.add(this.headerItem);
                    this.resultItems.addAll(this.allItems);
                }

            }
        } else if (type == 4) {
            synchronized (this.allItemsBySize) {
                if (!this.allItemsBySize.isEmpty()) {
                    this.headerItem.sectionId = -1;
                    this.headerItem.topPadding = ScreenUtils.dipToPx(context, 9.0F);
                    this.resultItems.add(this.headerItem);
                    this.resultItems.addAll(this.allItemsBySize);
                }

            }
        }
    }


    /**
     * Counts only photos whose insertBySize task has finished, so the count can lag behind submit.
     */
    public int getCount() {
        synchronized (this.allItems) {
            return this.allItems.size();
        }
    }

    /**
     * One group: its photos plus the BucketInfo header that collectItems puts before them.
     */
    public static class Bucket {
        /**
         * Mutated directly by the owning manager under its locks; Bucket itself does no locking.
         */
        public final List<PhotoFile> photos = new ArrayList<>();
        public BucketInfo info = new BucketInfo();

        public Bucket(int newId) {
            this.setId(newId);
        }

        public List<PhotoFile> getPhotos() {
            return this.photos;
        }


        /**
         * Removes only the first entry equal by path through PhotoFile.equals.
         */
        public void removePhoto(PhotoFile photo) {
            this.photos.remove(photo);
        }


        /**
         * Keeps the header's id and name in step; AgeLabel.labelFor supplies the name for the id.
         */
        public void setId(int id) {
            this.info.setBucketId(id);
            this.info.bucketName = AgeLabel.labelFor(id);
        }
    }

}
