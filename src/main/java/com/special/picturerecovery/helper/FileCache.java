package com.special.picturerecovery.helper;

import android.text.TextUtils;

import com.special.picturerecovery.helper.ScanStore.RecordEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cache class for scanned items that has already save in database
 *
 */
public class FileCache {

    /**
     * Single shared instance. It starts with needsReload set, so the first getInstance call loads
     * the records from the database.
     */
    private static volatile FileCache instance;
    /**
     * If the cache needs to be reload
     */
    private boolean needsReload;
    /**
     * File entries for scanned item saved in database
     */
    private HashMap<String, ScanStore.RecordEntry> itemMap = new HashMap<>();

    /**
     * File entries for scanned item to be added
     */
    private List<ScanStore.RecordEntry> addedItems = new ArrayList<>();

    FileCache(boolean needsReload) {
        this.needsReload = needsReload;
    }

    public static FileCache getInstance() {
        if (instance == null) {
            synchronized (FileCache.class) {
                if (instance == null) {
                    instance = new FileCache(true);
                }
            }
        }

        // Whenever a reload is pending, for example after save or reset, items added but not yet
        // saved are discarded before the reload.
        synchronized (instance) {
            if (instance.needsReload) {
                instance.addedItems.clear();
                instance.reload();
            }
        }
        return instance;
    }

    /**
     * @see FileCache#loadFromDatabase()
     */
    public synchronized void reload() {
        // Cleared first so that records deleted from the database do not stay in the map.
        itemMap.clear();
        Map<String, RecordEntry> records = loadFromDatabase();
        if (records != null) {
            itemMap.putAll(records);
        }
        needsReload = false;
    }

    /**
     * Add a scanned item to pending save queue
     *
     * @param item the scanned item
     */
    public synchronized void addItem(RecordEntry item) {
        // Invalid items are ignored. An item added twice with the same path replaces the map entry
        // but is queued twice in addedItems.
        if (item.isValid()) {
            itemMap.put(item.path, item);
            addedItems.add(item);
        }
    }

    /**
     * Get a scan item by path
     * @param path the file path of scanned item
     * @return the scanned item, or null if not found
     */
    public synchronized RecordEntry getItem(String path) {
        return itemMap.get(path);
    }

    /**
     * @return All file paths of scanned items added since the last reset
     */
    public synchronized List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        for (RecordEntry record : addedItems) {
            if (!TextUtils.isEmpty(record.path)) {
                paths.add(record.path);
            }
        }
        return paths;
    }

    /**
     * Get a copy of all  scanned items
     * @return The map that contains all the scanned items cached
     */
    public synchronized HashMap<String, RecordEntry> getItemMap() {
        // Always reloads first, so items added but not yet saved are missing from the result. It
        // returns a copy, so callers cannot change the cache.
        reload();
        return new HashMap<>(itemMap);
    }

    /**
     * Load the saved records of type 8 from database, keyed by path
     * @return  The map of records, or null if the query returned none
     */
    private synchronized Map<String, RecordEntry> loadFromDatabase() {
        Map<String, RecordEntry> items = null;

        // removeMissing accepts null, so it can run before the null check below.
        List<ScanStore.RecordEntry> records = ScanStore.ScanDatabase.getInstance().queryByType(8);
        removeMissing(records);
        if (records != null) {
            items = new HashMap<>();
            for (RecordEntry record : records) {
                items.put(record.path, record);
            }
        }
        return items;
    }

    /**
     * Remove the not exist items in the given list , the database will also deleted the records if exist
     * @param records List of scaned photo items
     */
    private synchronized void removeMissing(List<RecordEntry> records) {
        if (records != null) {
            List<RecordEntry> missingItems = new ArrayList<>();
            Iterator<RecordEntry> iterator = records.iterator();
            while (iterator.hasNext()) {
                RecordEntry item = iterator.next();
                // A record counts as missing when it has no path or its file is gone from disk. It
                // is dropped from the list passed in, so that list must support removal.
                if (item.path == null || !new File(item.path).exists()) {
                    missingItems.add(item);
                    iterator.remove();
                }
            }
            if (!missingItems.isEmpty()) {
                ScanStore.ScanDatabase.getInstance().deleteRecords(missingItems);
            }
        }
    }

    /**
     * Save the cache into database
     */
    public synchronized void save() {
        if (addedItems.size() > 0) {
            ScanStore.ScanDatabase.getInstance().saveRecords(addedItems);
        }
        // Runs even when nothing was added, so the next getInstance always reloads.
        reset();
    }

    /**
     * Reset the scanned file cache queue
     */
    public synchronized void reset() {
        needsReload = true;
        itemMap.clear();
        addedItems.clear();
    }

}
