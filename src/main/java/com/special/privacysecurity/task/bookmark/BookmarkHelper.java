/*
 * Counts and deletes rows of the legacy browser content provider whose bookmark column is 0.
 * getBookmarkCount reads every matching row into BookmarkItem objects through queryBookmarks and
 * returns the list size. deleteBookmarks removes the same rows through the ContentResolver. Both
 * methods take the context from BaseApplication and report failure as 0 or false rather than
 * throwing.
 */
package com.special.privacysecurity.task.bookmark;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.special.base.application.BaseApplication;

import java.util.ArrayList;

public class BookmarkHelper {
    /**
     * Shared by the query and the delete, so both act on the same provider table.
     */
    private static final Uri bookmarksUri = Uri.parse("content://browser/bookmarks");
    private static final String[] projection = new String[] { "_id", "url", "visits", "date", "bookmark", "title"};


    /**
     * Gives 0 when the query returns null (no context, or SDK above 23), and also 0 when the query
     * threw before reading any row.
     */
    public static int getBookmarkCount() {
        ArrayList<BookmarkItem> bitems = queryBookmarks();
        if (bitems != null) {
            return bitems.size();
        }
        return 0;
    }

    private static ArrayList<BookmarkItem> queryBookmarks() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return null;
        }

        int sdkInt = Build.VERSION.SDK_INT;
        // On API level 24 or higher the provider is not touched and null is returned, so the count
        // is 0.
        if (sdkInt > 23) {
            return null;
        }

        Cursor cursor = null;
        ArrayList<BookmarkItem> bitems = new ArrayList<BookmarkItem>();
        try {
            // The selection keeps rows with bookmark = 0, newest date first. An exception in this
            // block is only printed, so a partly filled list is still returned.
            cursor = BaseApplication.getAppContext().getContentResolver().query(bookmarksUri, projection, "bookmark = 0", null, "date desc");
            while (cursor != null && cursor.moveToNext()) {
                BookmarkItem bitem = new BookmarkItem();
                bitem.setId(cursor.getString(cursor.getColumnIndex("_id")));
                bitem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                bitem.setVisits(cursor.getInt(cursor.getColumnIndex("visits")));
                bitem.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                bitem.setBookmark(cursor.getString(cursor.getColumnIndex("bookmark")));
                bitem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                bitems.add(bitem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when a column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bitems;
    }

    public static boolean deleteBookmarks() {
        if (BaseApplication.getAppContext() == null) {
            return false;
        }
        ContentResolver cr = BaseApplication.getAppContext().getContentResolver();
        try {
            // True only when at least one row was deleted; zero rows or an exception both give
            // false. There is no SDK check here, unlike the query.
            if (cr.delete(bookmarksUri, "bookmark = 0", null) > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
