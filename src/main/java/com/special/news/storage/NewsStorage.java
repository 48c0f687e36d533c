/*
 * Static helpers that store news items and response headers in SQLite. Items go to a per-scenario
 * table named by NewsItem.tableNameFor, and headers go to tbl_newsresponseheader, keyed by the
 * scenario's hex id. Every item insert goes through insertItem, which retries after deleting a row
 * with the same content id. The batch methods assign x_seq values and can wrap their loop in a
 * transaction closed by endTransactionSafely. Reads go through queryItemsInternal, which turns
 * each cursor row into a NewsItem. Many methods catch exceptions and report failure through return
 * codes such as -1, -2, 0 or null.
 */
package com.special.news.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.WorkerThread;

import com.cm.content.onews.logging.Logger2;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.news.model.ResponseHeader;

import java.util.ArrayList;
import java.util.List;

public class NewsStorage {

    
    /**
     * Tries an update with updateExpiry() applied first and inserts only when no row matched the
     * scenario. The result is 0 after a successful update or after an exception, and otherwise the
     * insert's row id cast to int, which is -1 when the insert fails.
     */
    @WorkerThread
    public static int upsertHeader(SQLiteDatabase db, ResponseHeader header){
        long reuslt = 0;
        try {
            int count = db.update("tbl_newsresponseheader", header.updateExpiry().toContentValues(),
                    "scenario=?", new String[]{ header.getScenario().getHexId() });
            
            // A count of 0 means no header row exists yet for this scenario's hex id.
            if (count > 0) {
                if (Logger2.debugEnabled) Logger2.logStorage(" HEADER UPDATE : " + header.getScenario() );
            } else {
                reuslt = db.insert("tbl_newsresponseheader", null, header.toContentValues());
                if (Logger2.debugEnabled) Logger2.logStorage(" HEADER INSERT : " + header.getScenario() );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) reuslt;
    }
    
    /**
     * Returns the highest x_seq in the scenario table by reading one row in descending order. It
     * returns 0 for a null db, an empty table or a failed query, because queryItems returns an
     * empty list on failure.
     */
    public static int getMaxSeq(SQLiteDatabase db, ONewsScenario scenario){
        
        if(db == null) return 0;
        
        List<NewsItem> items = queryItems(db, scenario,
                null,
                null,
                null,
                null,
                null,
                "x_seq DESC",
                "1");
        if(items.isEmpty())
            return 0;
        
        return items.get(0).getSeq();
    }
    
    /**
     * The lowest x_seq is read the same way with ascending order, so 0 also stands for no rows.
     */
    public static int getMinSeq(SQLiteDatabase db, ONewsScenario scenario){
    
        if(db == null) return 0;
    
        List<NewsItem> items = queryItems(db, scenario,
                null,
                null,
                null,
                null,
                null,
                "x_seq ASC",
                "1");
        if(items.isEmpty())
            return 0;
    
        return items.get(0).getSeq();
    }

     /**
      * Numbers the items so they end just below maxSeq, in list order, and returns how many
      * inserted (-1 for a null db). Without tran, rows inserted before an exception stay and the
      * partial count is returned.
      */
     public static int insertBatch(SQLiteDatabase db, ONewsScenario scenario, int maxSeq, List<NewsItem> items, boolean tran) {
        if(db == null)
            return -1;
        int result = 0;
        int seq = items.size();
        try {
            if (tran) db.beginTransaction();
            for (NewsItem item : items) {
                // The post-decrement gives item i of n the value maxSeq - (n - i): with maxSeq 100
                // and three items the seqs are 97, 98 and 99.
                item.setSeq(maxSeq - seq--);
                long row = insertItem(db, scenario, item);
                if(row >= 0){
                    result++;
                }
            }
            // This line is reached only when the loop finishes, so an exception skips it and
            // endTransaction discards the inserts.
            if (tran) db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logStackTrace(e.getStackTrace() );
            // The transaction is rolled back.
            if (tran) result = 0;
        } finally {
            if(tran) {
                boolean success = endTransactionSafely(db);
                // With tran, the count is the number of rows inserted when the transaction
                // commits, and 0 when it is rolled back or endTransaction throws.
                if(!success) {
                    result = 0;
                }
            }
        }
        return result;
    }
    
    /**
     * Treats seq as the last number already used and counts upward from it, returning the inserted
     * count or -1 for a null db. With tran, the count drops to 0 when the loop throws or
     * endTransaction fails.
     */
    public static int insertBatchNumbered(SQLiteDatabase db, ONewsScenario scenario, int seq, List<NewsItem> items, boolean tran) {
        if(db == null)
            return -1;
        int result = 0;
        try {
            if (tran) db.beginTransaction();
            for (NewsItem item : items) {
                // The pre-increment means that a seq of 10 with three items gives 11, 12 and 13.
                item.setSeq( ++seq );
                long rowId = insertItem(db, scenario, item);
                if( rowId >= 0 )
                    result++;
            }
            if (tran) db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The transaction is rolled back.
            if (tran) result = 0;
        } finally {
            if(tran) {
                final boolean success = endTransactionSafely(db);
                if (!success) {
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * Inserts with no transaction and no null check, keeping each item's existing seq. It counts
     * only row ids of 0 or more, so failed items are skipped silently.
     */
    public static int insertEach(SQLiteDatabase db, ONewsScenario scenario, List<NewsItem> items){
        int inserted = 0;
        for (NewsItem item : items) {
            long rowId = insertItem(db, scenario, item);
            if( rowId >= 0)
                inserted++;
        }
        return inserted;
    }

    /**
     * Inserts the item; if that fails, removes the row with the same content id and inserts again.
     */
    @WorkerThread
    public static long insertItem(SQLiteDatabase db, ONewsScenario scenario, NewsItem item){
        long rowId;
       
        rowId = insertRow(db, scenario, item);
      
        // -1 comes from a failed insert or a caught exception, and a clash on content id is one
        // case that the delete-and-retry handles.
        if(rowId == -1 ){
            int deleted = deleteByContentId(db, scenario, item);
            // The insert is retried whenever the delete did not throw, even if it removed 0 rows.
            // A thrown delete leaves rowId at -1.
            if(deleted != -2){
                rowId = insertRow(db, scenario, item);
            }
        }
        return rowId;
    }


    /**
     * inserts a single item.
     * @return the row id, or -1 when failed to insert
     */
    @WorkerThread
    protected static long insertRow(SQLiteDatabase db, ONewsScenario scenario, NewsItem item){
        long result;
        try {
            // db.insert itself returns -1 on error, and the catch maps thrown errors to the same
            // value.
            result = db.insert(NewsItem.tableNameFor(scenario), null, item.toContentValues());
            
        } catch (Exception e) {
            Logger2.logStackTrace(e.getStackTrace() );
            result = -1;
        }
        return result;
    }

    /**
     * Returns the number of rows removed for the item's content id, or -2 when delete throws.
     * insertItem checks for that -2.
     */
    public static int deleteByContentId(SQLiteDatabase db, ONewsScenario scenario, NewsItem item) {
        int count;
        try {
            count = db.delete(NewsItem.tableNameFor(scenario), "contentid=?",
                    new String[]{item.getContentId()});
        } catch (Exception e) {
            Logger2.logStackTrace(e.getStackTrace() );
            count = -2;
        }
        return count;
    }

    @WorkerThread
    protected static boolean endTransactionSafely(SQLiteDatabase db){
        boolean success = true;
        try{
            db.endTransaction();
        }catch(Exception e){
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    @WorkerThread
    protected static List<NewsItem> queryItems(SQLiteDatabase db, ONewsScenario scenario, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit){
        // Shared by getMaxSeq and getMinSeq to fetch at most one row.
        return queryItemsInternal(db, scenario, columns, selection, selectionArgs, groupBy, having, orderBy, limit, true);
    }
    
    @WorkerThread
    protected static List<NewsItem> queryItemsInternal(SQLiteDatabase db, ONewsScenario scenario, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, boolean endTransaction){
        List<NewsItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
        
            cursor = db.query(NewsItem.tableNameFor(scenario),
                    columns,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy,
                    limit);
            
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            
            while (!cursor.isAfterLast()) {
            
                items.add(new NewsItem().readFromCursor(cursor));
                cursor.moveToNext();
            }
        
        
        } catch (Exception e) {
            e.printStackTrace();
            
        } finally {
            if(cursor != null)
                cursor.close();
        }
        
        return items;
    }

    /**
     * Returns the number of rows updated, or -1 when the update throws.
     */
    public static int updateItems(SQLiteDatabase db, ONewsScenario scenario, ContentValues values, String whereClause, String [] whereArgs){
        try {
            return db.update(NewsItem.tableNameFor(scenario), values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    
    /**
     * Returns an open one-row cursor holding the sum of bodysize over rows whose body is not
     * empty, and the caller must close it. SQLite's SUM over no rows yields NULL. Returns null
     * when the query throws.
     */
    public static Cursor sumBodySize(SQLiteDatabase db, ONewsScenario scenario) {
        String sql = "select sum(bodysize) from " + NewsItem.tableNameFor(scenario)
                + " WHERE body != ''";
        try {
            return db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * Sums bodysize over the rows with the lowest x_seq among those whose body is empty. The limit
     * string is inserted into the SQL text as is, so it must be a valid LIMIT value such as "50".
     */
    public static Cursor sumEmptyBodySize(SQLiteDatabase db, ONewsScenario scenario,String limit) {
        String sql = "select sum(bodysize) from ( select bodysize from " + NewsItem.tableNameFor(scenario)
                + " WHERE body = ''"
                + " ORDER BY x_seq ASC "
                + " limit " + limit + " )";
       
        try {
            return db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Unlike most helpers this one lets exceptions propagate. A null where deletes every row in
     * the scenario table.
     */
    public static int deleteItems(SQLiteDatabase db, ONewsScenario scenario, String where, String[] whereArgs){
        if(null == db) return -1;
        return db.delete(NewsItem.tableNameFor(scenario), where, whereArgs );
    }


    /**
     * Rows are kept with body set to "", so afterward they count in sumEmptyBodySize and not in
     * sumBodySize. Failures are only printed.
     */
    public static void clearBodies(SQLiteDatabase db, ONewsScenario scenario, String whereClause, String [] whereArgs){
        try {
            ContentValues values = new ContentValues();
            values.put("body", "");
            
            db.update(NewsItem.tableNameFor(scenario), values, whereClause, whereArgs );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Trims the whole scenario table, with no filter, down to maxCount rows.
     */
    public static int trimOldItems(SQLiteDatabase db, ONewsScenario scenario, int maxCount) {
        return trimItemsByCount(db, NewsItem.tableNameFor(scenario), null, null, null, maxCount);
    }
    
    /**
     * Deletes the earliest rows in query order so that maxCount remain when the table holds more than maxCount rows.
     */
    protected static int trimItemsByCount(SQLiteDatabase db, String tableName,
                                          String[] colums, String where, String[] args ,int maxCount){
        if(db == null)
            return -1;
        
        // A negative maxCount becomes 1 (for example -5 keeps one row), while 0 stays 0 and
        // removes every matching row.
        if(maxCount < 0)
            maxCount = 1;
        
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = null;
        int affected = 0;
        try {
            cursor = db.query(tableName, colums, where, args, null, null, null);
            
            if(cursor != null && cursor.getCount() > maxCount){
                // The first count - maxCount rows are deleted: 12 rows with maxCount 10
                // deletes positions 0 and 1. The query has no ORDER BY, so which rows go
                // follows the order SQLite returns them.
                int excess = cursor.getCount() - maxCount;
                cursor.moveToFirst();
                
                while (!cursor.isAfterLast() && cursor.getPosition() < excess) {
                    int colid = cursor.getColumnIndex("_id");
                    Integer id = cursor.getInt(colid);
                    ids.add(id);
                    cursor.moveToNext();
                }
            }
            
            if(!ids.isEmpty()){
                for(Integer id : ids){
                    int cnt = db.delete(tableName, "_id=?", new String[]{ String.valueOf(id) } );
                    // delete returns 0 or more whenever it does not throw, so affected counts the
                    // ids processed up to the first exception.
                    if(cnt >= 0) affected++;
                }
            }
        
        } catch (Exception e) {
            Logger2.logEvent( e.getMessage() );
            e.printStackTrace();
            
        } finally {
            if(cursor != null)
                cursor.close();
            
        }
        return affected;
    }
    
    
    /**
     * Returns 1 on success, even when listTableNames gives null or an empty list, and -1 for a
     * null db or any exception. Tables emptied before a failure stay empty.
     */
    public static int clearAllTables(SQLiteDatabase db) {
        if (db == null)
            return -1;
        try {
            List<String> list = NewsItem.listTableNames(db);
            if(list != null && !list.isEmpty() ) {
                for (String table : list) {
                    db.execSQL("DELETE FROM " + table);
                }
            }
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    
    public static void clearScenario(SQLiteDatabase db, ONewsScenario scenario) {
        if(db == null) return;
        // A null db makes this a no-op; otherwise the whole effect is NewsItem.createTable for
        // this scenario.
        NewsItem.createTable(db, scenario);
    }
    

    public static void clearHeaders(SQLiteDatabase db) {
        if(db == null) return;
        // Does nothing for a null db; otherwise it only calls ResponseHeader.createTable.
        ResponseHeader.createTable(db);
    }
    
    /** Deletes the header rows of the scenario and of its next scenario. */
    public static void deleteScenario(SQLiteDatabase db, ONewsScenario scenario){
       // Both deletes share one try, so if the first throws the second is skipped. A null db or
       // scenario raises a NullPointerException that the catch logs.
       try{
            db.delete("tbl_newsresponseheader", "scenario=?",
                    new String[]{scenario.getHexId()});
            db.delete("tbl_newsresponseheader", "scenario=?",
                    new String[]{scenario.toNextScenario().getHexId()});
        }catch( Exception e ){
            Logger2.logStackTrace(e.getStackTrace() );
        }
    }

}
