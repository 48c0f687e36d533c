/*
 * Answers residual lookups for directories (FileResult) and packages (ResidualResult) from local
 * data. Each query first resets every result and copies any hit from two in-memory TreeMaps. It
 * then reads the read-only high-frequency database and afterwards a cache database. Only results
 * still at query result 0 or 1, plus directories whose localized text is flagged missing, are
 * looked up again at each step. Rows hold id lists, which are resolved through further tables into
 * directory paths, package names and localized name and alert text. The activeOps counter brackets
 * every database use so tryClearAll can refuse while a query runs, and lastUpdateTime, set when
 * each query starts, is the clock that expiry is measured against.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.core.base.CleanCloudDbBase;
import com.alterel.cleancloud.core.base.CleanCloudReadOnlyHighFreqDB;
import com.alterel.cleancloud.query.ChildResult;
import com.alterel.cleancloud.query.FileResult;
import com.alterel.cleancloud.query.FileStatus;
import com.alterel.cleancloud.query.ResidualDetail;
import com.alterel.cleancloud.query.ResidualResult;
import com.alterel.cleancloud.util.common.CloudUtil;
import com.alterel.cleancloud.util.common.HashUtil;
import com.alterel.cleancloud.util.common.IdListParser;
import com.alterel.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

class ResidualCache {
    /**
     * Single projected column for the db.query call in queryByPkgId, which reads the pkg value of
     * pkgquery or repkgquery rows.
     */
    private static final String[] PKG_COLUMNS = new String[] {"pkg"};

    /**
     * Age in milliseconds at or beyond which rows of any query type other than 1 count as expired
     * in isExpired; setDirExpireDays can replace it.
     */
    private long dirExpireMs;
    /**
     * Age in milliseconds at or beyond which query-type-1 rows count as expired; nothing in this
     * class changes it after construction.
     */
    private long pkgExpireMs;

    /**
     * Language used when a caller gives none (queryDirs, getLangInfo); setLanguage stores it in
     * normalized form.
     */
    private String language;
    /**
     * Set once in the constructor and never reassigned here, so queryLangInfo always builds its
     * fallback pattern from this value.
     */
    private String locale;

    /**
     * Number of queries currently holding database references; tryClearAll reads it to decide
     * whether unloading is allowed.
     */
    private AtomicInteger activeOps;
    private ResidualDbHelper dirCacheDb;
    private ResidualDbHelper pkgCacheDb;
    private CleanCloudReadOnlyHighFreqDB highFreqDb;
    /**
     * Built over the same two cache databases and handed every batch given to storeItems or
     * storeDirs.
     */
    private ResidualCacheSync cacheSync;
    /**
     * Repkg rows resolved to directory paths, filled at most once by loadRepkgCache under a lock
     * on this object.
     */
    private PkgCache pkgCache;
    /**
     * Both maps use a result object as key and value and find entries through their comparators,
     * so a fresh result with the same name and language matches a stored one; every access is
     * synchronized on the map itself.
     */
    private TreeMap dirMap;
    private TreeMap itemMap;
    /**
     * Written at the start of each updateItems or fillDirs call and read as "now" by isExpired, so
     * expiry is judged against the most recent query start from any thread.
     */
    private volatile long lastUpdateTime;

    /**
     * One langquery row while it is being resolved: alert holds the raw langnamealert text,
     * parseNameAlert then puts the name id and description id into name and desc, and
     * applyLangInfo writes the resolved text into dirEntry's langInfo.
     */
    static class LangEntry {
        public FileResult dirEntry;
        public String name;
        public String alert;
        public String desc;
        public int dirId;
    }

    /**
     * Sets the defaults first, then creates the three database handles and the sync helper that
     * shares the two cache handles; KPkgQueryDbOpenHelper.init runs before any of them is built.
     */
    public ResidualCache(Context context, CleanCloudConfig config) {
        dirExpireMs = 604800000L; // 7 days
        pkgExpireMs = 172800000L; // 2 days

        locale = "en";
        language = locale;

        activeOps = new AtomicInteger();
        pkgCache = new PkgCache();

        dirMap = new TreeMap(new DirComparator());
        itemMap = new TreeMap(new ItemComparator());

        lastUpdateTime = System.currentTimeMillis();

        KPkgQueryDbOpenHelper.init(context);
        dirCacheDb = new ResidualDbHelper(
            context,
            config,
            "residual_dircache.db");
        pkgCacheDb = new ResidualDbHelper(
            context,
            config,
            "residual_pkgcache.db");

        highFreqDb = new CleanCloudReadOnlyHighFreqDB(context, config,
            ResidualHighFreqDbInfo.get(config));
        cacheSync = new ResidualCacheSync(context, config,
            dirCacheDb, pkgCacheDb);
    }

    /**
     * Unloads all three databases and empties both in-memory maps without looking at activeOps;
     * callers that may race a query should use tryClearAll.
     */
    public void clearAll() {
        dirCacheDb.unload();
        pkgCacheDb.unload();
        highFreqDb.unload();

        clearCaches();
    }

    private void clearCaches() {
        clearDirMap();
        clearItemMap();
    }

    /**
     * Returns false, doing nothing, while any query holds database references; otherwise clears
     * everything and returns true.
     */
    public boolean tryClearAll() {
        if (activeOps.get() > 0) {
            return false;
        }

        clearAll();
        return true;
    }

    private long getLastUpdateTime() {
        return lastUpdateTime;
    }

    private void setLastUpdateTime(long lastUpdate) {
        lastUpdateTime = lastUpdate;
    }

    /**
     * Rejects null or empty input with false; otherwise adds every item to itemMap, replacing an
     * entry with equal pkgName and language, then passes the same collection to cacheSync.
     */
    public boolean storeItems(Collection items) {
        if (null == items || items.isEmpty()) {
            return false;
        }

        cacheItems(items);
        cacheSync.syncItems(items);
        return true;
    }

    /**
     * Same contract as storeItems, for directory results and dirMap.
     */
    public boolean storeDirs(Collection dirs) {
        if (null == dirs || dirs.isEmpty()) {
            return false;
        }

        cacheDirs(dirs);
        cacheSync.syncDirs(dirs);
        return true;
    }

    /**
     * Zero is ignored so the current value stays; the long constant makes the multiplication run
     * in long arithmetic, e.g. 3 days gives 3 * 86400000 = 259200000 ms.
     */
    public void setDirExpireDays(int days) {
        if (0 != days) {
            dirExpireMs = days * 86400000L; // 24 * 3600 * 1000
        }
    }

    /**
     * Null or empty input leaves the language unchanged and returns false.
     */
    public boolean setLanguage(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return false;
        }

        language = CloudUtil.normalizeLanguage(lang);
        return true;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Fills package results in place and returns false for empty input or when neither database
     * can be acquired. Every item still gets its reset and in-memory copy even in the second case.
     */
    public boolean updateItems(Collection items) {
        if (null == items || items.isEmpty()) {
            return false;
        }

        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            ResidualResult item = (ResidualResult)iter.next();

            // reset state
            item.errorCode = 0;
            item.resultSource = 3;

            item.status.queryResult = 0;

            // Runs after the reset so a cache hit replaces the reset status with the stored one; a
            // hit whose query result is neither 0 nor 1 is then skipped by both database passes.
            copyItemFromCache(item);
        }

        // Incremented before acquiring so tryClearAll cannot unload a database this call is about
        // to use; every return path below decrements it again.
        activeOps.incrementAndGet();
        CleanCloudDbBase.DbHolder cachedb = pkgCacheDb.acquire();
        CleanCloudDbBase.DbHolder highFreqCache = highFreqDb.acquire();
        if (null == cachedb && null == highFreqCache) {
            activeOps.decrementAndGet();
            return false;
        }

        // Becomes the "now" that isExpired compares each row's time against during this call.
        long lastUpdate = System.currentTimeMillis();
        setLastUpdateTime(lastUpdate);

        // The high-frequency pass runs first; the cache pass then only touches items still at
        // query result 0 or 1, and it appends to any directory list the first pass built.
        if (null != highFreqCache)
            loadPackageInfo(highFreqCache.db, items);
        if (null != cachedb)
            loadPkgsWithType(cachedb.db, items);

        // Releases each holder acquired above; a null holder was never acquired and is skipped.
        if (null != cachedb)
            cachedb.ref.release();
        if (null != highFreqCache)
            highFreqCache.ref.release();

        activeOps.decrementAndGet();
        return true;
    }

    public boolean queryDirs(Collection dirs) {
        return fillDirs(dirs, true, language);
    }

    /**
     * Same flow as updateItems for directories; query controls whether localized text is loaded,
     * and lang picks its language.
     */
    public boolean fillDirs(Collection dirs, boolean query, String lang) {
        if (null == dirs || dirs.isEmpty()) {
            return false;
        }

        Iterator iter = dirs.iterator();
        while (iter.hasNext()) {
            FileResult dir = (FileResult)iter.next();

            // reset state
            dir.errorCode = 0;
            dir.resultSource = 3;

            dir.status.queryResult = 0;

            copyDirFromCache(dir);
        }

        activeOps.incrementAndGet();
        CleanCloudDbBase.DbHolder cachedb = dirCacheDb.acquire();
        CleanCloudDbBase.DbHolder highFreqCache = highFreqDb.acquire();
        if (null == cachedb && null == highFreqCache) {
            activeOps.decrementAndGet();
            return false;
        }

        long lastUpdate = System.currentTimeMillis();
        setLastUpdateTime(lastUpdate);

        // High-frequency rows set resultSource 2 and the cache rows set 3, so the source field
        // shows which database answered last.
        if (null != highFreqCache)
            loadDirs(highFreqCache.db, dirs, query, lang);
        if (null != cachedb)
            loadDirsLocalized(cachedb.db, dirs, query, lang);

        if (null != cachedb)
            cachedb.ref.release();
        if (null != highFreqCache)
            highFreqCache.ref.release();

        activeOps.decrementAndGet();
        return true;
    }

    private void clearDirMap() {
        synchronized (dirMap) {
            dirMap.clear();
        }
    }

    /**
     * put replaces any entry whose dirName and language match, so the newest stored result wins.
     */
    private void cacheDirs(Collection dirs) {
        synchronized (dirMap) {
            Iterator iter = dirs.iterator();
            while (iter.hasNext()) {
                FileResult dir = (FileResult)iter.next();
                dirMap.put(dir, dir);
            }
        }
    }

    private void clearItemMap() {
        synchronized (itemMap) {
            itemMap.clear();
        }
    }

    private void cacheItems(Collection items) {
        synchronized (itemMap) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                ResidualResult item = (ResidualResult)iter.next();
                itemMap.put(item, item);
            }
        }
    }

    /**
     * Looks only at the first element: under 32 characters and no '.' means the collection is
     * treated as ids that still need resolving, e.g. "1524" is, while "com.example.app" or a
     * 32-character string is taken as already resolved values. Null or empty gives false.
     */
    private boolean isPackageList(Collection items) {
        if (null == items || items.isEmpty()) {
            return false;
        }

        String name = (String)items.iterator().next();
        return name.length() < 32 && !name.contains(".");
    }

    /**
     * Appends "(a,b,c)" for ids a, b, c in iteration order; null or empty input appends nothing,
     * so callers pass non-empty lists.
     */
    private static void appendIdList(StringBuilder builder, Collection ids) {
        if (null == ids || ids.isEmpty()) {
            return;
        }

        int index = 0;
        builder.append("(");
        Iterator it = ids.iterator();
        while (it.hasNext()) {
            if (0 != index) {
                builder.append(",");
            }
            builder.append((String)it.next());
            index++;
        }
        builder.append(")");
    }

    /**
     * Resolves dirquery ids to paths; with isMd5 the blob column is turned into a string by
     * HashUtil.bytesToString, otherwise the text is read as is. Empty paths are dropped, a SQLite
     * error is reported and the rows read so far are returned, and row order follows the cursor
     * rather than the input.
     */
    private ArrayList queryDirPathsByIds(SQLiteDatabase db, Collection dirIds, boolean isMd5) {
        ArrayList dirPaths = new ArrayList(dirIds.size());

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select dir from dirquery where dirid in ");
        appendIdList(sqlBuilder, dirIds);
        String sql = sqlBuilder.toString();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String dir;
                    if (isMd5) {
                        dir = HashUtil.bytesToString(cursor.getBlob(0));
                    } else {
                        dir = cursor.getString(0);
                    }
                    if (!TextUtils.isEmpty(dir)) {
                        dirPaths.add(dir);
                    }
                }
            }
        } catch (SQLiteException e) {
            ErrorReporter.report(e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        return dirPaths;
    }

    /**
     * Like queryDirPathsByIds, but matches dirquery2 rows by _id and always converts the blob
     * column.
     */
    private ArrayList queryDirPathsByDirId(SQLiteDatabase db, Collection dirIds) {
        ArrayList dirPaths = new ArrayList(dirIds.size());

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select dir from dirquery2 where _id in ");
        appendIdList(sqlBuilder, dirIds);
        String sql = sqlBuilder.toString();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String dir = HashUtil.bytesToString(cursor.getBlob(0));
                    if (!TextUtils.isEmpty(dir)) {
                        dirPaths.add(dir);
                    }
                }
            }
        } catch (SQLiteException e) {
            ErrorReporter.report(e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        return dirPaths;
    }

    /**
     * Returns null unless the row count equals the id count, e.g. three ids yielding two paths
     * gives null, so a partly resolved list is never used.
     */
    private ArrayList queryDirPathsStrict(SQLiteDatabase db, Collection dirIds, boolean isMd5) {
        ArrayList dirPaths = queryDirPathsByIds(db, dirIds, isMd5);
        return dirPaths.size() != dirIds.size() ? null : dirPaths;
    }

    /**
     * Resolves ids as in queryDirPathsByIds and keeps only the text after the first '+', e.g.
     * "k+path" becomes "path"; entries without '+' are dropped and an empty lookup gives null.
     */
    private Collection queryDirPaths(SQLiteDatabase db, Collection dirIds, boolean isMd5) {
        Collection dirSigs = queryDirPathsByIds(db, dirIds, isMd5);
        if (null == dirSigs || dirSigs.isEmpty()) {
            return null;
        }

        ArrayList dirPaths = new ArrayList(dirSigs.size());
        Iterator iter = dirSigs.iterator();
        while (iter.hasNext()) {
            // keep the part after '+'
            String dir = (String)iter.next();
            int pos = dir.indexOf('+');
            if (-1 == pos) {
                continue;
            }

            dirPaths.add(dir.substring(pos + 1));
        }

        return dirPaths;
    }

    /**
     * Strict variant for dirquery2 ids: null unless every id produced a path.
     */
    private ArrayList queryPkgDirs(SQLiteDatabase db, Collection pkgDirIds) {
        ArrayList dirPaths = queryDirPathsByDirId(db, pkgDirIds);
        return dirPaths.size() != pkgDirIds.size() ? null : dirPaths;
    }

    /**
     * Reads a high-frequency dirquery row laid out as dirid, queryresult, cleantype, dirs, pkgs,
     * repkgs, dir, contenttype, cmtype. It fills dir only when the row's lists resolve, and
     * returns whether it did.
     */
    private boolean fillDirFromRow(SQLiteDatabase db, Cursor cursor, FileResult dir) {
        int dirId = cursor.getInt(0);
        int queryType = cursor.getInt(1);

        int cleanType = cursor.getInt(2);

        Collection dirIdList = null;
        boolean validRow = true;

        // A list that fails to parse is reported and left null, which later invalidates a type 3
        // row; type 5 rows use the directory-list parser.
        if (!cursor.isNull(3)) {
            String dirs = cursor.getString(3);
            try {
                if (queryType == 5) {
                    dirIdList = IdListParser.parseDirList(dirs);
                } else {
                    dirIdList = IdListParser.parseList(dirs);
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        Collection pkgNames = null;
        if (!cursor.isNull(4)) {
            String pkgs = cursor.getString(4);
            try {
                pkgNames = IdListParser.parseList(pkgs);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        Collection rePkgNames = null;
        if (!cursor.isNull(5)) {
            String rePkgs = cursor.getString(5);
            try {
                rePkgNames = IdListParser.parseCollection(rePkgs);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        // Type 3 rows need at least one resolved path, looked up as blobs in dirquery and cut
        // after '+'; otherwise the row is rejected and dir is left untouched.
        if (queryType == 3) {
            if (null != dirIdList && !dirIdList.isEmpty()) {
                dirIdList = queryDirPaths(db, dirIdList, true);
            } else {
                dirIdList = null;
            }

            if (null == dirIdList || dirIdList.isEmpty()) {
                validRow = false;
            }
        }

        // Type 2 rows resolve package ids to lower-case hex package values and repkg ids through
        // repkgquery; the row stays valid if either list is non-empty, and a strict lookup that
        // misses any id yields null for that list.
        if (queryType == 2) {
            if (null != pkgNames && !pkgNames.isEmpty()) {
                if (isPackageList(pkgNames)) {
                    pkgNames = queryPkgNames(db, pkgNames);
                }
            } else {
                pkgNames = null;
            }
            if (null != rePkgNames && !rePkgNames.isEmpty()) {
                if (isPackageList(rePkgNames)) {
                    rePkgNames = queryRepkgNames(db, rePkgNames);
                }
            } else {
                rePkgNames = null;
            }

            if ((null == pkgNames || pkgNames.isEmpty())
                && (null == rePkgNames || rePkgNames.isEmpty())) {
                validRow = false;
            }
        }

        int contentType = cursor.getInt(7);

        int cmType = cursor.getInt(8);

        boolean validDir = false;
        if (validRow) {
            validDir = true;

            long updateTime = getLastUpdateTime();
            dir.resultSource = 2;

            dir.status.dirId = dirId;
            dir.status.queryResult = queryType;
            dir.status.cleanType = cleanType;
            // Passing 0 as the row time means type 1 is always expired and every other type never
            // is, e.g. type 3 goes through the "0 == fileUpdateTime" branch to false.
            dir.expired = isExpired(updateTime, 0, queryType);

            dir.status.dirs = dirIdList;
            dir.status.pkgs = pkgNames;
            dir.status.repkgs = rePkgNames;

            dir.status.contentType = contentType;
            dir.status.cmType = cmType;
        }

        return validDir;
    }

    /**
     * Collects the name ids from all entries and resolves them in batches from langqueryname into
     * a map from id string to name; with no ids it returns an empty map without querying.
     */
    private HashMap queryLangNames(SQLiteDatabase db, ArrayList rows) {
        HashMap map = new HashMap();
        HashSet nameLangIds = new HashSet();

        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            LangEntry entry = (LangEntry)iter.next();

            if (!TextUtils.isEmpty(entry.name)) {
                nameLangIds.add(entry.name);
            }
        }
        if (nameLangIds.isEmpty()) {
            return map;
        }

        Cursor cursor = null;
        int batchStart = 0;
        // CloudUtil.buildInClause is given 96 and a growing batch index and returns null once no
        // batch is left, which ends the loop.
        for (; ; ) {
            int batchId = batchStart;
            batchStart++;
            String where = CloudUtil.buildInClause(nameLangIds, 96, batchId);
            if (null == where) {
                break;
            }
            try {
                cursor = db.rawQuery(
                    "select _id,name from langqueryname where _id in " + where, null);
                if (null != cursor) {
                    // continue still runs the finally block, so an empty batch's cursor is closed
                    // before the next batch.
                    if (0 == cursor.getCount()) {
                        continue;
                    }
                    for (; cursor.moveToNext(); ) {
                        int nameLangId = cursor.getInt(0);
                        String name = cursor.getString(1);

                        String idStr = String.valueOf(nameLangId);
                        map.put(idStr, name);
                    }
                }
            } catch (SQLiteException e) {
                ErrorReporter.report(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

            continue;
        }

        return map;
    }

    /**
     * Same batching as queryLangNames, but over description ids and the langqueryalert table; it
     * reports any exception, not just SQLite ones.
     */
    private HashMap queryLangAlerts(SQLiteDatabase db, ArrayList rows) {
        HashMap map = new HashMap();
        HashSet descLangIds = new HashSet();

        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            LangEntry entry = (LangEntry)iter.next();
            if (!TextUtils.isEmpty(entry.desc)) {
                descLangIds.add(entry.desc);
            }
        }
        if (descLangIds.isEmpty()) {
            return map;
        }

        Cursor cursor = null;
        int batchStart = 0;
        for (; ; ) {
            int batchId = batchStart;
            batchStart++;
            String where = CloudUtil.buildInClause(descLangIds, 96, batchId);
            if (null == where) {
                break;
            }
            try {
                cursor = db.rawQuery(
                    "select _id,alert from langqueryalert where _id in " + where, null);
                if (null != cursor) {
                    if (0 == cursor.getCount()) {
                        continue;
                    }
                    for (; cursor.moveToNext(); ) {
                        int descLangId = cursor.getInt(0);
                        String alert = cursor.getString(1);

                        String idStr = String.valueOf(descLangId);
                        map.put(idStr, alert);
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

            continue;
        }

        return map;
    }

    /**
     * An entry without an id gets "" while an id missing from the map gets null, so the two cases
     * stay distinguishable in langInfo.
     */
    private void applyLangInfo(ArrayList rows, HashMap nameMap, HashMap descMap) {
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            LangEntry entry = (LangEntry)iter.next();

            // set name
            if (null != nameMap && !TextUtils.isEmpty(entry.name)) {
                entry.dirEntry.status.langInfo.name = (String)nameMap.get(entry.name);
            } else {
                entry.dirEntry.status.langInfo.name = "";
            }

            // set alert
            if (null != descMap && !TextUtils.isEmpty(entry.desc)) {
                entry.dirEntry.status.langInfo.alert = (String)descMap.get(entry.desc);
            } else {
                entry.dirEntry.status.langInfo.alert = "";
            }
        }
    }

    /**
     * Returns false only when the row had no alert text; otherwise it returns true even when no
     * language matched, leaving name and desc null.
     */
    private boolean parseNameAlert(LangEntry entry, String queryLang) {
        if (TextUtils.isEmpty(entry.alert)) {
            return false;
        }

        String[] desiredLangs;
        if (queryLang.equalsIgnoreCase("en")) {
            desiredLangs = new String[] {"en"};
        } else if (queryLang.equalsIgnoreCase("tw")) {
            desiredLangs = new String[] {"tw", "cn"}; // for Taiwan, consider 'cn' as substitutable
        } else {
            // Languages other than en and tw try queryLang first, then fall back to en.
            desiredLangs = new String[] {queryLang, "en"};
        }

        // Tries the languages in order and stops at the first one that has a ':' after it. E.g.
        // alert "en:12,34|cn:56,78" with queryLang "en" finds "en" at index 0 and ':' at 2, then
        // splitFields from index 3 yields name "12" and desc "34". The code is found with indexOf,
        // so it can match inside other text.
        String[] fields = null;
        String[] arr = desiredLangs;
        int len = desiredLangs.length;
        int j = 0;
        for (; ; ) {
            int i = j;
            j++;
            if (i >= len) {
                break;
            }

            String lang = arr[i];

            // fields follow the first ':' after the language code
            if (TextUtils.isEmpty(lang)) {
                continue;
            }
            int langIndex = entry.alert.indexOf(lang);
            if (-1 == langIndex) {
                continue;
            }
            int symbolIndex = entry.alert.indexOf(':', langIndex);
            if (-1 == symbolIndex) {
                continue;
            }

            fields = splitFields(entry.alert, symbolIndex + 1, 2);
            if (null != fields) {
                break;
            }
            continue;
        }

        if (null != fields) {
            entry.name = fields[0];
            entry.desc = fields[1];
        }

        return true;
    }

    /**
     * Maps each dir by its dirId string, reads langnamealert rows in batches, parses every row
     * into a LangEntry, then resolves all name and description ids at once and writes them into
     * each dir's langInfo. Returns true if at least one row was found.
     */
    private boolean loadLangQueries(SQLiteDatabase db, ArrayList dirs, String queryLang) {
        boolean foundInfo = false;
        HashMap dirMap = new HashMap();

        Iterator it = dirs.iterator();
        for (; it.hasNext(); ) {
            FileResult dir = (FileResult)it.next();
            // Directories sharing a dirId collapse to one map entry, so only the last of them
            // receives the row's text.
            dirMap.put(String.valueOf(dir.status.dirId), dir);
        }
        Set dirLangIds = dirMap.keySet();

        ArrayList langRows = new ArrayList(dirs.size());
        Cursor cursor = null;
        for (int batchStart = 0; ; ) {
            int batchId = batchStart;
            batchStart++;
            String where = CloudUtil.buildInClause(dirLangIds, 96, batchId);
            if (null == where) {
                break;
            }
            try {
                cursor =
                    db.rawQuery("select dirid,langnamealert from langquery where dirid in " + where,
                        null);
                if (null != cursor) {
                    if (0 == cursor.getCount()) {
                        continue;
                    }
                    for (; cursor.moveToNext(); ) {
                        int dirId = cursor.getInt(0);
                        LangEntry langRow = new LangEntry();

                        String idStr = String.valueOf(dirId);
                        FileResult dirRow = (FileResult)dirMap.get(idStr);
                        langRow.dirEntry = dirRow;

                        langRow.dirId = dirId;
                        if (!foundInfo) {
                            foundInfo = true;
                        }

                        // Creates langInfo on first use so applyLangInfo can write into it.
                        if (null == dirRow.status.langInfo) {
                            dirRow.status.langInfo = new ResidualDetail();
                        }
                        if (!cursor.isNull(1)) {
                            langRow.alert = cursor.getString(1);
                        }

                        langRows.add(langRow);

                        parseNameAlert(langRow, queryLang);
                    }
                }
            } catch (SQLiteException e) {
                ErrorReporter.report(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

            continue;
        }

        // Runs after all batches, so every name and description id is resolved with one batched
        // pass per table.
        HashMap nameMap = queryLangNames(db, langRows);
        HashMap descMap = queryLangAlerts(db, langRows);

        applyLangInfo(langRows, nameMap, descMap);

        return foundInfo;
    }

    /**
     * Returns the pkg values of the given pkgid rows in table, or null when the count differs from
     * the id count; any exception is reported and leaves the partial list to that count check.
     */
    private Collection queryByPkgId(SQLiteDatabase db, String table, Collection pkgIdList) {
        ArrayList pkgs = new ArrayList(pkgIdList.size());

        StringBuilder builder = new StringBuilder();
        builder.append("pkgid in ");
        appendIdList(builder, pkgIdList);
        String where = builder.toString();

        Cursor cursor = null;
        try {
            cursor = db.query(table, PKG_COLUMNS, where, null, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(0);
                    if (!TextUtils.isEmpty(pkg)) {
                        pkgs.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        return pkgs.size() != pkgIdList.size() ? null : pkgs;
    }

    private Collection queryPkgIds(SQLiteDatabase db, Collection pkgLst) {
        return queryByPkgId(db, "pkgquery", pkgLst);
    }

    private Collection queryRepkgNames(SQLiteDatabase db, Collection pkgLst) {
        return queryByPkgId(db, "repkgquery", pkgLst);
    }

    /**
     * Returns each matching package as lower-case hex text, the same form loadPkgInfo uses as its
     * keys; null unless every id matched.
     */
    private ArrayList queryPkgNames(SQLiteDatabase db, Collection pkgIdList) {
        ArrayList pkgs = new ArrayList(pkgIdList.size());
        StringBuilder builder = new StringBuilder();
        builder.append("select lower(hex(pkg)) from pkgquery where pkgid in ");
        appendIdList(builder, pkgIdList);
        String sql = builder.toString();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(0);
                    if (!TextUtils.isEmpty(pkg)) {
                        pkgs.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        return pkgs.size() != pkgIdList.size() ? null : pkgs;
    }

    /**
     * Rows of type 1 with no time are expired. Otherwise a zero clock or zero row time means not
     * expired, a row time at or after now stays expired, and a past row time is compared with the
     * limit for its type. E.g. type 3 last updated 8 days ago: 691200000 ≥ 604800000, so it is
     * expired; type 1 updated 1 day ago: 86400000 < 172800000, so it is not.
     */
    private boolean isExpired(long now, long fileUpdateTime, int queryType) {
        boolean expired = true;
        // type 1 rows without an update time always count as expired
        if (0 == fileUpdateTime && 1 == queryType) {
            expired = true;
        } else {
            if (0 == now) {
                expired = false;
            } else if (0 == fileUpdateTime) {
                expired = false;
            } else if (now > fileUpdateTime) {
                long updateInterval = now - fileUpdateTime;
                if (1 == queryType) {
                    expired = updateInterval >= pkgExpireMs;
                } else {
                    expired = updateInterval >= dirExpireMs;
                }
            }
        }

        return expired;
    }
    /**
     * Fills items from high-frequency pkgquery rows, then adds repkg directories to every item
     * regardless of that outcome; returns only the count of pkgquery matches.
     */
    private int loadPackageInfo(SQLiteDatabase db, Collection items) {
        int loadedPkgCount = loadPkgInfo(db, items);

        Iterator it = items.iterator();
        for (; it.hasNext(); ) {
            loadItemDirs(db, (ResidualResult)it.next());
        }

        return loadedPkgCount;
    }

    /**
     * Appends one ChildResult per cached repkg directory, carrying the entry's pkgId, to any list
     * already present. An item with no repkg entries is left as is and still returns true; only
     * null arguments give false.
     */
    private boolean loadItemDirs(SQLiteDatabase db, ResidualResult item) {
        if (null == db || null == item) {
            return false;
        }

        loadRepkgCache(db);
        LinkedList entries = pkgCache.get(item.pkgName);
        if (null == entries) {
            return true;
        }

        item.errorCode = 0;
        item.fromRepkgCache = true;
        item.resultSource = 2;
        if (null == item.status.dirs) {
            item.status.dirs = new ArrayList();
        }
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            PkgCache.Entry entry = (PkgCache.Entry)it.next();
            for (String dir : entry.dirs) {
                ChildResult child = new ChildResult();
                child.dir = dir;
                child.pkgId = entry.pkgId;
                item.status.dirs.add(child);
            }
        }
        return true;
    }

    /**
     * Checks isLoaded outside and again inside the lock, so concurrent callers read repkgquery at
     * most once, with the late ones returning early.
     */
    private void loadRepkgCache(SQLiteDatabase db) {
        if (pkgCache.isLoaded()) {
            return;
        }

        synchronized (pkgCache) {
            if (pkgCache.isLoaded()) {
                return;
            }

            Cursor cursor = null;
            try {
                // The extra reference keeps the database open while all rows are read, and it is
                // released in finally even on error.
                db.acquireReference();
                cursor = db.rawQuery("select pkgid,pkg,dirs from repkgquery", null);
                if (null != cursor) {
                    int count = cursor.getCount();
                    ArrayList entries = new ArrayList();
                    if (0 != count) {
                        entries.ensureCapacity(count);
                        while (cursor.moveToNext()) {
                            PkgCache.Entry entry = new PkgCache.Entry();
                            entry.pkgId = cursor.getInt(0);
                            entry.pkg = cursor.getString(1);
                            ArrayList dirIds = IdListParser.parseList(cursor.getString(2));
                            if (null != dirIds && !dirIds.isEmpty()) {
                                String firstDir = (String)dirIds.get(0);
                                ArrayList dirs;
                                // a leading '#' marks ids of dirquery2 rows
                                if (firstDir.charAt(0) == '#') {
                                    dirIds.set(0, firstDir.substring(1));
                                    dirs = queryPkgDirs(db, dirIds);
                                } else {
                                    dirs = queryDirPathsStrict(db, dirIds, true);
                                }
                                // A package whose directory ids do not all resolve is left out of
                                // the cache entirely.
                                if (null != dirs) {
                                    entry.dirs = new String[dirs.size()];
                                    dirs.toArray(entry.dirs);
                                    entries.add(entry);
                                }
                            }
                        }
                    }
                    // Runs even when the table is empty; it is skipped if the query throws, so a
                    // later call reads the table again.
                    pkgCache.load(entries);
                }
            } catch (SQLiteException e) {
                ErrorReporter.report(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                db.releaseReference();
            }
        }
    }

    /**
     * Keys each pending item by its pkgKey, which must be the lower-case hex form, since rows are
     * matched back through lower(hex(pkg)). Items already resolved past 0 or 1 are skipped.
     * Returns how many rows filled an item.
     */
    private int loadPkgInfo(SQLiteDatabase db, Collection items) {
        int count = 0;
        Cursor cursor = null;

        // convert list to hash map for faster reverse look up
        HashMap pkgMap = new HashMap(items.size());
        Iterator it = items.iterator();

        while (it.hasNext()) {
            ResidualResult item = (ResidualResult)it.next();

            int cacheStatus = item.status.queryResult;
            if (cacheStatus != 1 && cacheStatus != 0) {
                continue;
            }

            pkgMap.put(((QueryInnerData.CloudPathDigest)item.innerData).pkgKey, item);
        }

        int batchStart = 0;
        for (; ; ) {
            int batchId = batchStart;
            batchStart++;
            // The hex variant of the batched IN clause builder, given 96, the batch index and
            // true.
            String where = CloudUtil.buildHexInClause(pkgMap.keySet(), 96,
                batchId, true);
            if (null == where) {
                break;
            }

            try {
                cursor = db.rawQuery(
                    "select pkgid,dirs,lower(hex(pkg)) from pkgquery where pkg in " + where, null);
                if (null != cursor) {
                    if (0 == cursor.getCount()) {
                        continue;
                    }
                    for (; cursor.moveToNext(); ) {
                        ResidualResult item = (ResidualResult)pkgMap.get(cursor.getString(2));
                        if (null != item && fillItemFromPkgRow(db, cursor, item)) {
                            count++;
                        }
                    }
                }
            } catch (SQLiteException e) {
                ErrorReporter.report(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

            continue;
        }

        return count;
    }

    /**
     * Cache-database pass; 3 becomes each filled item's resultSource.
     */
    private int loadPkgsWithType(SQLiteDatabase db, Collection items) {
        return loadPkgsByType(db, items, 3);
    }

    /**
     * Like loadPkgInfo, but it keys and matches pkg as plain text and reads the row's time, so
     * expiry here uses the real update time.
     */
    private int loadPkgsByType(SQLiteDatabase db, Collection items, int cacheStatus) {
        int count = 0;
        Cursor cursor = null;

        // convert list to hash map for faster reverse look up
        HashMap pkgMap = new HashMap(items.size());
        Iterator it = items.iterator();

        while (it.hasNext()) {
            ResidualResult item = (ResidualResult)it.next();

            int sysStatus = item.status.queryResult;
            if (sysStatus != 1 && sysStatus != 0) {
                continue;
            }

            pkgMap.put(((QueryInnerData.CloudPathDigest)item.innerData).pkgKey, item);
        }

        int batchStart = 0;
        for (; ; ) {
            int batchId = batchStart;
            batchStart++;
            String where = CloudUtil.buildInClause(pkgMap.keySet(), 96,
                batchId);
            if (null == where) {
                break;
            }
            try {
                cursor =
                    db.rawQuery("select pkgid,time,dirs,pkg from pkgquery where pkg in " + where,
                        null);
                if (null != cursor) {
                    if (0 == cursor.getCount()) {
                        continue;
                    }
                    for (; cursor.moveToNext(); ) {
                        String pkg = cursor.getString(3);
                        ResidualResult item = (ResidualResult)pkgMap.get(pkg);
                        if (null != item && fillItemFromRow(db, cursor, item, cacheStatus)) {
                            count++;
                        }
                    }
                }
            } catch (SQLiteException e) {
                ErrorReporter.report(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

            continue;
        }

        return count;
    }

    /**
     * Reads a cache pkgquery row laid out as pkgid, time, dirs, pkg. A null or empty dirs column
     * means type 1 with no directories; any other text means type 3, which needs a non-empty list.
     */
    private boolean fillItemFromRow(
        SQLiteDatabase db, Cursor cursor, ResidualResult item, int cacheStatus) {
        boolean validItem = false;

        // layout: pkgid,time,dirs,pkg
        int pkgId = cursor.getInt(0);

        long updateTime = cursor.getLong(1);

        boolean dirValid = true;
        int queryType = 1;
        Collection dirs = null;
        if (!cursor.isNull(2)) {
            String dirIdList = cursor.getString(2);
            if (TextUtils.isEmpty(dirIdList)) {
                queryType = 1;
            } else {
                queryType = 3;
            }

            try {
                dirs = IdListParser.parseCollection(dirIdList);
            } catch (Exception e) {
                ErrorReporter.report(e);
                dirValid = false;
            }
        }

        if (3 == queryType) {
            dirValid = true;

            if (null == dirs || dirs.isEmpty()) {
                dirValid = false;
            } else {
                // Id lists are resolved strictly to text paths from dirquery; one missing id
                // rejects the whole row.
                if (isPackageList(dirs)) {
                    dirs = queryDirPathsStrict(db, dirs, false);
                    if (dirs == null) {
                        dirValid = false;
                    }
                }
            }
        }

        if (dirValid) {
            validItem = true;

            long now = getLastUpdateTime();
            // Uses the row's own time, e.g. a type 1 row updated 3 days ago is expired because
            // 259200000 ≥ pkgExpireMs.
            boolean expired = isExpired(now, updateTime, queryType);

            item.resultSource = cacheStatus;
            item.status.pkgId = pkgId;
            item.status.queryResult = queryType;
            item.expired = expired;

            if (null != dirs) {
                // Appends rather than replaces, so directories added earlier by the high-frequency
                // pass are kept.
                if (null == item.status.dirs) {
                    item.status.dirs = new ArrayList(dirs.size());
                }
                Iterator it = dirs.iterator();
                while (it.hasNext()) {
                    ChildResult child = new ChildResult();
                    child.dir = (String)it.next();
                    item.status.dirs.add(child);
                }
            }
        }
        return validItem;
    }

    /**
     * High-frequency counterpart of fillItemFromRow with no time column; type is decided the same
     * way from the dirs column.
     */
    private boolean fillItemFromPkgRow(SQLiteDatabase db, Cursor cursor, ResidualResult item) {
        boolean validItem = false;

        // layout: pkgid,dirs,lower(hex(pkg))
        int pkgId = cursor.getInt(0);

        boolean dirValid = true;
        int queryType = 1;
        ArrayList dirs = null;
        if (!cursor.isNull(1)) {
            String dirIdList = cursor.getString(1);
            if (TextUtils.isEmpty(dirIdList)) {
                queryType = 1;
            } else {
                queryType = 3;
            }

            try {
                dirs = IdListParser.parseList(dirIdList);
            } catch (Exception e) {
                ErrorReporter.report(e);
                dirValid = false;
            }
        }

        if (3 == queryType) {
            dirValid = true;

            if (null == dirs || dirs.isEmpty()) {
                dirValid = false;
            } else {
                ArrayList pkgDirs = null;
                String firstDir = (String)dirs.get(0);
                // Ids marked with '#' resolve through dirquery2, others through dirquery blobs;
                // either lookup returns null unless every id resolves, which rejects the row.
                if (firstDir.charAt(0) == '#') {
                    // a leading '#' marks ids of dirquery2 rows
                    dirs.set(0, firstDir.substring(1));
                    pkgDirs = queryPkgDirs(db, dirs);
                } else {
                    pkgDirs = queryDirPathsStrict(db, dirs, true);
                }
                dirs = pkgDirs;

                if (null == dirs || dirs.isEmpty()) {
                    dirValid = false;
                }
            }
        }

        if (dirValid) {
            validItem = true;

            long now = getLastUpdateTime();
            // With row time 0, a type 1 result is always expired and a type 3 result never is.
            boolean expired = isExpired(now, 0, queryType);

            item.resultSource = 2;
            item.status.pkgId = pkgId;
            item.status.queryResult = queryType;
            item.expired = expired;

            if (null != dirs) {
                if (null == item.status.dirs) {
                    item.status.dirs = new ArrayList(dirs.size());
                }
                for (Iterator iterator = dirs.iterator(); iterator.hasNext();) {
                    String dir = (String)iterator.next();
                    ChildResult child = new ChildResult();
                    child.dir = dir;
                    item.status.dirs.add(child);
                }
            }
        }
        return validItem;
    }

    private boolean copyDirFromCache(FileResult dir) {
        boolean cacheHit = false;

        FileResult cachedDir = getCachedDir(dir);
        if (null != cachedDir) {
            copyDirFields(cachedDir, dir);
            cacheHit = true;
        }
        return cacheHit;
    }

    private FileResult getCachedDir(FileResult dir) {
        synchronized (dirMap) {
            return (FileResult)dirMap.get(dir);
        }
    }

    /**
     * dirTo ends up holding the very same status object as the cached entry, so later writes to
     * either's status are seen by both.
     */
    private void copyDirFields(FileResult dirFrom, FileResult dirTo) {
        dirTo.errorCode = dirFrom.errorCode;
        dirTo.status = dirFrom.status;
        dirTo.resultSource = 3;
        dirTo.expired = dirFrom.expired;
    }

    private boolean copyItemFromCache(ResidualResult item) {
        boolean cacheHit = false;

        ResidualResult cachedItem = getCachedItem(item);
        if (null != cachedItem) {
            copyItemFields(cachedItem, item);
            cacheHit = true;
        }
        return cacheHit;
    }

    private ResidualResult getCachedItem(ResidualResult item) {
        synchronized (itemMap) {
            return (ResidualResult)itemMap.get(item);
        }
    }

    private void copyItemFields(ResidualResult itemFrom, ResidualResult itemTo) {
        itemTo.errorCode = itemFrom.errorCode;
        itemTo.status = itemFrom.status;

        itemTo.resultSource = 3;

        itemTo.expired = itemFrom.expired;
    }

    /**
     * High-frequency pass for directories. Pending dirs are keyed by dirKey, sent as hex and
     * matched back by converting each row's blob with bytesToString, so a key must survive that
     * round trip. Type 2 results are collected for a single localized-text load when query is set.
     */
    private int loadDirs(SQLiteDatabase db, Collection dirs, boolean query, String lang) {
        int count = 0;
        Cursor cursor = null;

        // convert list to hash map for faster reverse look up
        HashMap dirMap = new HashMap(dirs.size());
        Iterator it = dirs.iterator();

        while (it.hasNext()) {
            FileResult dir = (FileResult)it.next();

            // other results are looked up again only while localized info is missing
            int queryResult = dir.status.queryResult;
            if (1 != queryResult && 0 != queryResult) {
                if (null == dir.status.langInfo || !dir.status.langInfo.langMissing) {
                    continue;
                }
            }

            // Only dirs still at 0 or 1, or with langInfo flagged missing, reach the lookup.
            dirMap.put(((QueryInnerData.PathDigest)dir.innerData).dirKey, dir);
        }
        ArrayList paths = new ArrayList(dirMap.size());
        Set pathsSet = dirMap.keySet();
        for (Iterator iter = pathsSet.iterator(); iter.hasNext();) {
            String key = (String)iter.next();

            paths.add(HashUtil.stringToHex(key));
        }

        ArrayList langDirs = null;
        if (query) {
            langDirs = new ArrayList(dirMap.size());
        }

        int batchStart = 0;
        for (; ; ) {
            int batchId = batchStart;
            batchStart++;
            String where = CloudUtil.buildHexInClause(paths, 96,
                batchId, true);
            if (null == where) {
                break;
            }
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(
                    "select dirid,queryresult,cleantype,dirs,pkgs,repkgs,dir,contenttype,cmtype");
                builder.append(" from dirquery where dir in ");
                builder.append(where);
                cursor = db.rawQuery(builder.toString(), null);
                if (null != cursor) {
                    if (0 == cursor.getCount()) {
                        continue;
                    }
                    for (; cursor.moveToNext(); ) {
                        byte[] path = cursor.getBlob(6);
                        FileResult dir = (FileResult)dirMap.get(HashUtil.bytesToString(path));
                        if (null == dir) {
                            continue;
                        }
                        boolean dirValid = fillDirFromRow(db, cursor, dir);
                        if (dirValid) {
                            // Only type 2 rows carry localized text; langDirs is null when query
                            // is false, so the query check must guard the add.
                            if (2 == dir.status.queryResult && query) {
                                langDirs.add(dir);
                            }

                            count++;
                        }
                    }
                }
            } catch (SQLiteException e) {
                ErrorReporter.report(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

            continue;
        }

        if (query && null != langDirs) {
            loadLangQueries(db, langDirs, lang);
        }

        return count;
    }

    /**
     * Cache-database pass: keys are sent and matched as plain text, the row's time feeds expiry,
     * and any exception in a batch is reported before the next batch.
     */
    private int loadDirsLocalized(SQLiteDatabase db, Collection dirs, boolean query, String lang) {
        int count = 0;
        Cursor cursor = null;

        // convert list to hash map for faster reverse look up
        HashMap dirMap = new HashMap(dirs.size());
        Iterator it = dirs.iterator();

        for (; it.hasNext();) {
            FileResult dir = (FileResult)it.next();

            // other results are looked up again only while localized info is missing
            int queryResult = dir.status.queryResult;
            if (1 != queryResult && 0 != queryResult) {
                if (null == dir.status.langInfo || !dir.status.langInfo.langMissing) {
                    continue;
                }
            }

            dirMap.put(((QueryInnerData.PathDigest)dir.innerData).dirKey, dir);
        }

        int batchStart = 0;
        for (; ; ) {
            int batchId = batchStart;
            batchStart++;
            String where = CloudUtil.buildInClause(dirMap.keySet(), 96,
                batchId);
            if (null == where) {
                break;
            }
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("select dirid,queryresult,cleantype,time");
                builder.append(",dirs,pkgs,repkgs,dir,contenttype,cmtype");
                builder.append(" from dirquery where dir in ");
                builder.append(where);
                cursor = db.rawQuery(builder.toString(), null);
                if (null != cursor) {
                    if (0 == cursor.getCount()) {
                        continue;
                    }
                    for (; cursor.moveToNext(); ) {
                        String path = cursor.getString(7);
                        FileResult dir = (FileResult)dirMap.get(path);
                        if (null == dir) {
                            continue;
                        }
                        boolean dirValid = fillLocalizedDir(db, cursor, dir, query, lang);
                        if (dirValid) {
                            count++;
                        }
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

            continue;
        }

        return count;
    }

    /**
     * Reads a cache dirquery row laid out as dirid, queryresult, cleantype, time, dirs, pkgs,
     * repkgs, dir, contenttype, cmtype, applying the same validity rules as fillDirFromRow.
     */
    private boolean fillLocalizedDir(
        SQLiteDatabase db, Cursor cursor, FileResult dir, boolean query, String queryLang) {
        boolean validDir = true;

        int dirId = cursor.getInt(0);
        int queryType = cursor.getInt(1);
        int cleanType = cursor.getInt(2);
        long updateTime = cursor.getLong(3);

        int contentType = cursor.getInt(8);
        int cmType = cursor.getInt(9);

        Collection dirIdList = null;
        if (!cursor.isNull(4)) {
            String dirIds = cursor.getString(4);
            try {
                dirIdList = IdListParser.parseCollection(dirIds);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        Collection pkgIdList = null;
        if (!cursor.isNull(5)) {
            String pkgs = cursor.getString(5);
            try {
                pkgIdList = IdListParser.parseCollection(pkgs);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        Collection rePkgIdList = null;
        if (!cursor.isNull(6)) {
            String rePkgs = cursor.getString(6);
            try {
                rePkgIdList = IdListParser.parseCollection(rePkgs);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        if (queryType == 3) {
            if (null != dirIdList && !dirIdList.isEmpty()) {
                // Ids are resolved as text and cut after '+'; a list that already looks like paths
                // is kept as is.
                if (isPackageList(dirIdList)) {
                    dirIdList = queryDirPaths(db, dirIdList, false);
                }
            } else {
                dirIdList = null;
            }

            if (null == dirIdList || dirIdList.isEmpty()) {
                validDir = false;
            }
        }

        if (queryType == 2) {
            if (null != pkgIdList && !pkgIdList.isEmpty()) {
                if (isPackageList(pkgIdList)) {
                    // Package ids become pkgquery pkg text here, not hex as in the high-frequency
                    // pass.
                    pkgIdList = queryPkgIds(db, pkgIdList);
                }
            } else {
                pkgIdList = null;
            }

            if (null != rePkgIdList && !rePkgIdList.isEmpty()) {
                if (isPackageList(rePkgIdList)) {
                    rePkgIdList = queryRepkgNames(db, rePkgIdList);
                }
            } else {
                rePkgIdList = null;
            }

            if ((null == pkgIdList || pkgIdList.isEmpty())
                && (null == rePkgIdList || rePkgIdList.isEmpty())) {
                validDir = false;
            }
        }

        if (validDir) {
            long now = getLastUpdateTime();
            dir.resultSource = 3;

            dir.status.dirId = dirId;
            dir.status.queryResult = queryType;
            dir.status.cleanType = cleanType;
            dir.expired = isExpired(now, updateTime, queryType);

            // Localized text comes from one langquery lookup for this dirId rather than the
            // batched path, and replaces any earlier langInfo.
            if (2 == queryType && query) {
                dir.status.langInfo = queryLangInfo(db, dirId, queryLang);
            }

            dir.status.dirs = dirIdList;
            dir.status.pkgs = pkgIdList;
            dir.status.repkgs = rePkgIdList;

            dir.status.contentType = contentType;
            dir.status.cmType = cmType;
        }

        return validDir;
    }

    /**
     * Reads up to fieldCount values from fromIndex: ',' ends a field and '|' ends a field and the
     * record. Trailing text without a separator fills the next slot, e.g. "12,34" gives
     * {"12","34"} and "ab" with two fields gives {"ab", null}.
     */
    private String[] splitFields(String str, int fromIndex, int fieldCount) {
        String[] fields = new String[fieldCount];

        int fieldId = 0;
        int strLength = str.length();
        StringBuilder field = new StringBuilder(10);

        boolean endRecord = false;
        for (int i = fromIndex; i < strLength && fieldId < fieldCount && !endRecord; i++) {
            char ch = str.charAt(i);
            if (ch == ',' || ch == '|') {
                fields[fieldId++] = field.toString();
                field.delete(0, field.length());
                endRecord = ch == '|';
            } else {
                field.append(ch);
            }
        }

        if (fieldId < fieldCount) {
            fields[fieldId] = field.toString();
        }

        return fields;
    }

    /**
     * Looks up this dirId's langquery rows for the wanted language or the locale. It returns the
     * first row whose lang contains queryLang, or else the last row read, and sets langMissing
     * unless the wanted language was found.
     */
    private ResidualDetail queryLangInfo(SQLiteDatabase db, int dirId, String queryLang) {
        ResidualDetail result = new ResidualDetail();
        String dirStrId = String.valueOf(dirId);

        boolean needDownload = false;
        Cursor cursor = null;
        try {
            // When queryLang equals the locale, one LIKE pattern is enough; otherwise rows for
            // either the locale or queryLang are requested, with "cn" replacing the locale when
            // queryLang is "tw".
            if (queryLang.compareTo(locale) == 0) {
                StringBuilder builder = new StringBuilder(locale.length() + 3);
                builder.append('%');
                if (queryLang.equalsIgnoreCase("tw")) {
                    builder.append("cn");
                } else {
                    builder.append(locale);
                }
                builder.append('%');
                cursor = db.rawQuery("select lang,name,alert,desc"
                    + " from langquery where dirid=? and lang like ?", new String[] {dirStrId,
                    builder.toString()});
            } else {
                StringBuilder localePattern = new StringBuilder(locale.length() + 3);
                localePattern.append('%');
                if (queryLang.equalsIgnoreCase("tw")) {
                    localePattern.append("cn");
                } else {
                    localePattern.append(locale);
                }
                localePattern.append('%');
                StringBuilder langPattern = new StringBuilder(queryLang.length() + 3);
                langPattern.append('%').append(queryLang).append('%');
                cursor = db.rawQuery("select lang,name,alert,desc"
                    + " from langquery where dirid=? and (lang like ? or lang like ?)",
                    new String[] {dirStrId, localePattern.toString(), langPattern.toString()});
            }

            if (null != cursor) {
                String localizedLang = null;
                int langCount = cursor.getCount();
                int checkCount = 0;
                boolean foundLang = false;
                while (cursor.moveToNext()) {
                    ++checkCount;

                    localizedLang = cursor.getString(0);
                    if (localizedLang.contains(queryLang)) {
                        foundLang = true;
                        break;
                    }

                    // Breaking on the last row keeps the cursor on it, so the column reads below
                    // still see valid data; letting moveToNext run out would leave the cursor past
                    // the end.
                    if (checkCount >= langCount) {
                        break;
                    }
                }

                // E.g. queryLang "de" with only an "en" row: that row's text is used and
                // langMissing becomes true. With no rows at all, every field stays unset and
                // langMissing is true.
                if (localizedLang != null) {
                    if (!cursor.isNull(1)) {
                        result.name = cursor.getString(1);
                    }
                    if (!cursor.isNull(2)) {
                        result.alert = cursor.getString(2);
                    }
                    if (!cursor.isNull(3)) {
                        result.desc = cursor.getString(3);
                    }
                }

                needDownload = !foundLang;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        result.langMissing = needDownload;

        return result;
    }

    /**
     * An empty queryLang falls back to the current language. With neither database available it
     * returns an empty ResidualDetail; if only the high-frequency one exists and it has no row,
     * the result is null.
     */
    public ResidualDetail getLangInfo(int dirId, String queryLang) {
        if (TextUtils.isEmpty(queryLang)) {
            queryLang = language;
        }

        activeOps.incrementAndGet();

        CleanCloudDbBase.DbHolder highFreqCache = highFreqDb.acquire();

        CleanCloudDbBase.DbHolder cache = dirCacheDb.acquire();

        if (cache == null && highFreqCache == null) {
            activeOps.decrementAndGet();
            return new ResidualDetail();
        }

        ResidualDetail detail = null;
        if (null != highFreqCache) {
            ArrayList items = new ArrayList();
            FileResult item = new FileResult();
            item.language = queryLang;
            item.errorCode = 0;
            item.resultSource = 2;
            item.status = new FileStatus();
            item.status.dirId = dirId;
            items.add(item);

            // A one-element synthetic request reuses the batched high-frequency path; the detail
            // counts only if a row was found.
            if (loadLangQueries(highFreqCache.db, items, queryLang)
                && null != item.status.langInfo) {
                detail = item.status.langInfo;
            }
        }

        // The cache database is consulted when the high-frequency answer is absent or has no name,
        // and its answer replaces that one entirely.
        if ((null == detail || TextUtils.isEmpty(detail.name)) && null != cache) {
            detail = queryLangInfo(cache.db, dirId, queryLang);
        }

        if (null != cache)
            cache.ref.release();
        if (null != highFreqCache)
            highFreqCache.ref.release();

        activeOps.decrementAndGet();

        return detail;
    }

    /**
     * Equal objects compare as 0; otherwise order is by dirName, then language, which is what
     * makes two distinct objects the same dirMap key.
     */
    private static class DirComparator implements Comparator {
        public int compareDirs(FileResult dir1, FileResult dir2) {
            int result = 0;
            if (!dir1.equals(dir2)) {
                result = dir1.dirName.compareTo(dir2.dirName);
                if (0 == result) {
                    result = dir1.language.compareTo(dir2.language);
                }
            }
            return result;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return this.compareDirs((FileResult)obj1, (FileResult)obj2);
        }
    }

    /**
     * Same rule for packages: equal objects give 0, otherwise order is by pkgName, then language.
     */
    private static class ItemComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return this.compareItems((ResidualResult)obj1, (ResidualResult)obj2);
        }

        public int compareItems(ResidualResult item1, ResidualResult item2) {
            int result = 0;
            if (!item1.equals(item2)) {
                result = item1.pkgName.compareTo(item2.pkgName);
                if (0 == result) {
                    result = item1.language.compareTo(item2.language);
                }
            }
            return result;
        }
    }
}
