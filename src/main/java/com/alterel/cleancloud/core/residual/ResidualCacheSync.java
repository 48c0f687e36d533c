/*
 * Stores batches of cloud answers into two cache databases, one transaction per batch. syncDirs
 * replaces each folder's row and its language row, and writes any sub-folder list as separate rows
 * whose ids it joins into the folder's dirs column. syncItems does the same for package results,
 * going through deleteItem to clear the old row and the list rows it points at. insertListRow
 * gives each list row an id below every existing dirid. A failure rolls the batch back and is
 * reported, and the acquired database reference is released in every case.
 */
package com.alterel.cleancloud.core.residual;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.core.base.CleanCloudDbBase;
import com.alterel.cleancloud.query.ChildResult;
import com.alterel.cleancloud.query.FileResult;
import com.alterel.cleancloud.query.ResidualDetail;
import com.alterel.cleancloud.query.ResidualResult;
import com.alterel.cleancloud.util.common.IdListParser;
import com.alterel.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Writes the cloud's answers into the residual caches, stamped with the time, in the form
 * ResidualCache reads back: a folder's row in dirquery keyed by its md5 (dir), its words in
 * langquery; a package's row in pkgquery keyed by its md5 (pkg). Folder lists are kept as ids of
 * extra dirquery rows (negative dirid): in the folder cache their dir is "key+path", in the
 * package cache the plain path.
 */
class ResidualCacheSync {
    private final ResidualDbHelper dirCacheDb;
    private final ResidualDbHelper pkgCacheDb;

    ResidualCacheSync(Context context, CleanCloudConfig config, ResidualDbHelper dirCacheDb,
            ResidualDbHelper pkgCacheDb) {
        this.dirCacheDb = dirCacheDb;
        this.pkgCacheDb = pkgCacheDb;
    }

    void syncDirs(Collection dirs) {
        if (dirs == null || dirs.isEmpty()) {
            return;
        }
        // A null holder means the database could not be had; the batch is dropped without writing.
        CleanCloudDbBase.DbHolder holder = dirCacheDb.acquire();
        if (holder == null) {
            return;
        }
        SQLiteDatabase db = holder.db;
        long now = System.currentTimeMillis();
        try {
            // If any step throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back the whole batch, including the rows already deleted.
            db.beginTransaction();
            try {
                for (Object o : dirs) {
                    FileResult dir = (FileResult) o;
                    // Items not answered yet (queryResult 0) or without folder keys carry nothing
                    // worth caching and are skipped.
                    if (dir.status == null || dir.status.queryResult == 0
                            || !(dir.innerData instanceof QueryInnerData.PathDigest)) {
                        continue;
                    }
                    String key = ((QueryInnerData.PathDigest) dir.innerData).dirKey;
                    if (key == null) {
                        continue;
                    }
                    // Clears the folder's own row and its earlier list rows, whose dir is the key
                    // plus '+' plus a sub-folder, so a re-sync does not pile up stale lists.
                    db.delete("dirquery", "dir=? OR dir LIKE ?", new String[]{key, key + "+%"});
                    db.delete("langquery", "dirid=?", new String[]{String.valueOf(dir.status.dirId)});

                    String dirIds = null;
                    if (dir.status.dirs != null && !dir.status.dirs.isEmpty()) {
                        List<String> ids = new ArrayList<String>();
                        for (Object sub : dir.status.dirs) {
                            // Each sub-folder becomes a list row: key K with sub-folders a and b
                            // gives rows 'K+a' and 'K+b' with ids such as -4 and -5, which are
                            // then joined by IdListParser into the folder's dirs value.
                            ids.add(String.valueOf(insertListRow(db, key + "+" + sub)));
                        }
                        dirIds = IdListParser.join(ids);
                    }
                    ContentValues values = new ContentValues();
                    values.put("dirid", dir.status.dirId);
                    values.put("queryresult", dir.status.queryResult);
                    values.put("cleantype", dir.status.cleanType);
                    values.put("time", now);
                    values.put("dirs", dirIds);
                    values.put("pkgs", dir.status.pkgs == null ? null : IdListParser.join(dir.status.pkgs));
                    values.put("repkgs", dir.status.repkgs == null ? null : IdListParser.join(dir.status.repkgs));
                    values.put("dir", key);
                    values.put("contenttype", dir.status.contentType);
                    values.put("cmtype", dir.status.cmType);
                    db.insert("dirquery", null, values);

                    ResidualDetail detail = dir.status.langInfo;
                    // A language row needs both the text and the language it was asked in;
                    // otherwise no words are stored.
                    if (detail != null && dir.language != null) {
                        ContentValues lang = new ContentValues();
                        lang.put("dirid", dir.status.dirId);
                        lang.put("lang", dir.language);
                        lang.put("name", detail.name);
                        lang.put("alert", detail.alert);
                        // desc is quoted because DESC is an SQL keyword.
                        lang.put("\"desc\"", detail.desc);
                        db.insert("langquery", null, lang);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // Errors, including those from opening the transaction, are reported and swallowed;
            // the caller gets no signal that the batch was lost.
            ErrorReporter.report(e);
        } finally {
            holder.ref.release();
        }
    }

    void syncItems(Collection items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        CleanCloudDbBase.DbHolder holder = pkgCacheDb.acquire();
        if (holder == null) {
            return;
        }
        SQLiteDatabase db = holder.db;
        long now = System.currentTimeMillis();
        try {
            db.beginTransaction();
            try {
                for (Object o : items) {
                    ResidualResult item = (ResidualResult) o;
                    if (item.status == null || item.status.queryResult == 0
                            || !(item.innerData instanceof QueryInnerData.CloudPathDigest)) {
                        continue;
                    }
                    String key = ((QueryInnerData.CloudPathDigest) item.innerData).pkgKey;
                    if (key == null) {
                        continue;
                    }
                    // Removes the package's old row and its list rows first, so a re-sync replaces
                    // rather than adds.
                    deleteItem(db, key);

                    // Unlike syncDirs, the dirs column is an empty string, not null, when there is
                    // no list.
                    String dirIds = "";
                    // Only answer 3 stores a folder list for a package; children without a dir are
                    // left out, so the list can be shorter than status.dirs.
                    if (item.status.queryResult == 3 && item.status.dirs != null) {
                        List<String> ids = new ArrayList<String>();
                        for (Object c : item.status.dirs) {
                            ChildResult child = (ChildResult) c;
                            if (child.dir != null) {
                                ids.add(String.valueOf(insertListRow(db, child.dir)));
                            }
                        }
                        dirIds = IdListParser.join(ids);
                    }
                    ContentValues values = new ContentValues();
                    values.put("pkgid", item.status.pkgId);
                    values.put("time", now);
                    values.put("dirs", dirIds);
                    values.put("pkg", key);
                    db.insert("pkgquery", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            holder.ref.release();
        }
    }

    /** drops a package's row and the list rows it points at */
    private static void deleteItem(SQLiteDatabase db, String key) {
        // Reads the list ids from every row with this key before deleting, since the list rows are
        // reachable only through them.
        Cursor cursor = db.query("pkgquery", new String[]{"dirs"}, "pkg=?", new String[]{key}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                for (Object id : IdListParser.parseList(cursor.getString(0))) {
                    // dirid<0 limits the delete to list rows, so an id in the list can never
                    // remove a row with a non-negative dirid.
                    db.delete("dirquery", "dirid=? AND dirid<0", new String[]{String.valueOf(id)});
                }
            }
        } finally {
            cursor.close();
        }
        db.delete("pkgquery", "pkg=?", new String[]{key});
    }

    /** a list row (negative dirid) holding dir; its id */
    private static long insertListRow(SQLiteDatabase db, String dir) {
        long id = -1;
        // The new id is one below the smallest dirid in the table, capped at -1: an empty table
        // gives -1, smallest 7 gives -1, smallest -3 gives -4.
        Cursor cursor = db.rawQuery("SELECT MIN(dirid) FROM dirquery", null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                id = Math.min(-1L, cursor.getLong(0) - 1);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("dirid", id);
        values.put("queryresult", 0);
        values.put("dir", dir);
        db.insert("dirquery", null, values);
        return id;
    }
}
