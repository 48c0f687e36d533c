/*
 * Serves the news SQLite database to content resolvers under an authority that defaults to the
 * app's package name. initUris builds the static content URIs and the UriMatcher entries once, and
 * the matcher has no entries until it has run. onCreate and NewsSdk.initialize both call it. Each
 * CRUD method opens the writable database from NewsDatabaseHelper and switches on the matched
 * code. It then runs NewsStorage.clearHeaders or clearScenario before handing off to NewsStorage
 * or its own helpers. Unmatched URIs give null from query and insert and -1 from bulkInsert,
 * delete and update.
 */
package com.special.news.storage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.cm.content.onews.logging.Logger2;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.news.model.ResponseHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ONewsProvider extends ContentProvider {

    /**
     * Null until initUris succeeds. insert appends new row ids to headerUri and scenarioUri.
     */
    public static Uri baseUri;
    public static Uri newsUri;
    public static Uri headerUri;
    public static Uri scenarioUri;
    public static Uri beforeUri;
    public static Uri afterUri;
    public static Uri userUri;
    public static Uri albumUri;
    public static Uri bodyUri;
    public static Uri cacheUri;
    /**
     * A value set before initUris is kept. Otherwise initUris fills in the package name.
     */
    public static String authority;
    /**
     * Set only after every URI and matcher entry is in place, so a failed initUris is tried again
     * on the next call.
     */
    private static boolean urisInitialized;
    /**
     * Used only as the monitor that initUris locks on.
     */
    private static byte[] lock = new byte[0];

    /**
     * Match codes returned by uriMatcher. Each is distinct and none equals UriMatcher.NO_MATCH
     * (-1), so an unmatched URI falls past every switch.
     */
    private static final int ID_NEWS = 2;
    private static final int ID_HEADER = 6;
    private static final int ID_SCENARIO = 8;
    private static final int ID_BEFORE = 10;
    private static final int ID_AFTER = 12;
    private static final int ID_USER = 14;
    private static final int ID_ALBUM = 16;
    private static final int ID_CACHE = 18;
    private static final int ID_BODY = 20;
    private static final int ID_DELETE_SCENARIO_HEADERS = 21;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Checks the flag, takes the lock and checks again, so concurrent callers build the URIs and
     * matcher entries once.
     */
    public static void initUris(Context context) {
        try {
            if (!urisInitialized) {
                synchronized (lock) {
                    if (!urisInitialized) {
                        Logger2.logOnewsProvider("initUris");
                        // With no preset authority and a null context, the NullPointerException is
                        // caught below and printed. The URIs then stay null and urisInitialized
                        // stays false.
                        if (TextUtils.isEmpty(authority)) {
                            if (context != null) {
                                authority = context.getPackageName();
                            } else {
                                throw new NullPointerException("NewsUISdk Context is null,you must init NewsUISdk");
                            }
                        }

                        Logger2.logOnewsProvider("AUTHORITY : " + authority);

                        baseUri = Uri.parse("content://" + authority);
                        newsUri = Uri.withAppendedPath(baseUri, "news");
                        headerUri = Uri.withAppendedPath(baseUri, "news/header");
                        scenarioUri = Uri.withAppendedPath(baseUri, "news/scenario");
                        beforeUri = Uri.withAppendedPath(baseUri, "news/before");
                        afterUri = Uri.withAppendedPath(baseUri, "news/after");
                        userUri = Uri.withAppendedPath(baseUri, "news/user");
                        albumUri = Uri.withAppendedPath(baseUri, "news/album");
                        cacheUri = Uri.withAppendedPath(baseUri, "news/cache");
                        bodyUri = Uri.withAppendedPath(baseUri, "news/body");

                        // news/scenario/deleteheader has more path segments than news/scenario, so
                        // the two map to different codes.
                        uriMatcher.addURI(authority, "news", ID_NEWS);
                        uriMatcher.addURI(authority, "news/header", ID_HEADER);
                        uriMatcher.addURI(authority, "news/scenario", ID_SCENARIO);
                        uriMatcher.addURI(authority, "news/before", ID_BEFORE);
                        uriMatcher.addURI(authority, "news/after", ID_AFTER);
                        uriMatcher.addURI(authority, "news/user", ID_USER);
                        uriMatcher.addURI(authority, "news/album", ID_ALBUM);
                        uriMatcher.addURI(authority, "news/cache", ID_CACHE);
                        uriMatcher.addURI(authority, "news/body", ID_BODY);
                        uriMatcher.addURI(authority, "news/scenario/deleteheader", ID_DELETE_SCENARIO_HEADERS);
                        urisInitialized = true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreate() {
        Logger2.logOnewsProvider("provider onCreate");
        initUris(getContext());
        return true;
    }

    /**
     * Only the header, scenario, cache and body codes produce a cursor. Every other code, and a
     * database that fails to open, gives null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (Logger2.debugEnabled) {
            Logger2.logOnewsProvider(uri.toString());
        }
        SQLiteDatabase db = null;
        try {
            // Opening failures are caught here, while insert, bulkInsert, delete and update let
            // them reach the caller.
            db = NewsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db == null) {
            return null;
        }
        Cursor result = null;
        ONewsScenario scenario = null;
        int uriId = uriMatcher.match(uri);
        switch (uriId) {
            case ID_HEADER:
                // Every branch runs NewsStorage.clearHeaders or clearScenario before its own read,
                // as the write paths do. New branches should keep that order.
                NewsStorage.clearHeaders(db);
                result = queryHeaders(db, selection, selectionArgs);
                break;

            case ID_SCENARIO:
                scenario = NewsUriParser.scenarioFromUri(uri);
                NewsStorage.clearScenario(db, scenario);

                // Group, having, order and limit come from the URI's query parameters, parsed by
                // NewsUriParser.
                result = queryScenario(db, scenario, selection, selectionArgs, NewsUriParser.parseQueryParams(uri));
                break;

            case ID_CACHE:
                // The cache branch resolves the scenario with scenarioFromUriTable, while the
                // scenario and body branches use scenarioFromUri.
                scenario = NewsUriParser.scenarioFromUriTable(uri);
                NewsStorage.clearScenario(db, scenario);

                result = NewsStorage.sumBodySize(db, scenario);
                break;

            case ID_BODY:
                scenario = NewsUriParser.scenarioFromUri(uri);
                NewsStorage.clearScenario(db, scenario);

                // The count passed to sumEmptyBodySize is read from the URI's query parameters.
                result = NewsStorage.sumEmptyBodySize(db, scenario,
                        NewsUriParser.getCount(NewsUriParser.parseQueryParams(uri)));
                break;
        }

        return result;
    }


    @Override
    public String getType(Uri uri) {
        // Always null, because no MIME types are declared.
        return null;
    }


    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Not wrapped in try, so a failure to open the database propagates to the caller.
        SQLiteDatabase db = NewsDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        if (db == null) {
            return -1;
        }
        int result = -1;
        ONewsScenario scenario = null;
        List<NewsItem> newsList = toNewsItems(values);
        if (newsList == null || newsList.isEmpty()) {
            return result;
        }
        switch (uriMatcher.match(uri)) {
            case ID_BEFORE:
                scenario = NewsUriParser.scenarioFromUriTable(uri);
                NewsStorage.clearScenario(db, scenario);
                // The before branch calls insertBatch from the table's current minimum sequence,
                // and the after branch calls insertBatchNumbered from its current maximum. The
                // album branch inserts the items one at a time.
                result = NewsStorage.insertBatch(db, scenario, NewsStorage.getMinSeq(db, scenario), newsList, false);
                break;
            case ID_AFTER:
                scenario = NewsUriParser.scenarioFromUriTable(uri);
                NewsStorage.clearScenario(db, scenario);
                result = NewsStorage.insertBatchNumbered(db, scenario, NewsStorage.getMaxSeq(db, scenario), newsList, false);
                break;
            case ID_ALBUM:
                scenario = NewsUriParser.scenarioFromUriTable(uri);
                NewsStorage.clearScenario(db, scenario);
                result = NewsStorage.insertEach(db, scenario, newsList);
                break;
        }
        return result;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (Logger2.debugEnabled) {
            Logger2.logOnewsProvider("insert " + uri.toString());
        }
        SQLiteDatabase db = NewsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        if (db == null) {
            return null;
        }
        Uri result = null;
        ONewsScenario s = null;
        long newId;
        switch (uriMatcher.match(uri)) {
            case ID_HEADER:
                NewsStorage.clearHeaders(db);

                // SQLiteDatabase.insert returns -1 on failure, and that -1 is appended to the
                // returned URI as it is.
                newId = db.insert("tbl_newsresponseheader", null, values);
                result = ContentUris.withAppendedId(headerUri, newId);
                break;
            case ID_SCENARIO:
                s = NewsUriParser.scenarioFromUriTable(uri);
                NewsStorage.clearScenario(db, s);
                // The scenario's table name comes from NewsItem.tableNameFor.
                newId = db.insert(NewsItem.tableNameFor(s), null, values);
                result = ContentUris.withAppendedId(scenarioUri, newId);
                break;
        }
        return result;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (Logger2.debugEnabled) {
            Logger2.logOnewsProvider("delete " + uri.toString());
        }

        SQLiteDatabase db = NewsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        if (db == null) {
            return -1;
        }
        int result = -1;

        ONewsScenario scenario = null;
        switch (uriMatcher.match(uri)) {
            case ID_NEWS:
                // The news URI clears every table through NewsStorage.clearAllTables and returns
                // its result.
                result = deleteAllHeaders(db);
                break;
            case ID_DELETE_SCENARIO_HEADERS:
                scenario = NewsUriParser.scenarioFromUriTable(uri);
                NewsStorage.clearScenario(db, scenario);
                NewsStorage.deleteScenario(db, scenario);
                // Reports 1 whatever NewsStorage.deleteScenario did.
                result = 1;
                break;
            case ID_SCENARIO:
                scenario = NewsUriParser.scenarioFromUriTable(uri);
                NewsStorage.clearScenario(db, scenario);
                result = deleteScenario(db, scenario);
                break;
            case ID_ALBUM:
                scenario = NewsUriParser.scenarioFromUriTable(uri);
                NewsStorage.clearScenario(db, scenario);
                result = NewsStorage.deleteItems(db, scenario, selection, selectionArgs);
                break;
            case ID_USER:
                scenario = NewsUriParser.scenarioFromUriTable(uri);
                NewsStorage.clearScenario(db, scenario);
                resetScenario(db, scenario);
                // Also fixed at 1, since resetScenario returns nothing.
                result = 1;
                break;
        }
        return result;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (Logger2.debugEnabled) {
            Logger2.logOnewsProvider("update " + uri.toString());
        }
        SQLiteDatabase db = NewsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        if (db == null) {
            return -1;
        }
        int result = -1;
        ResponseHeader header = null;
        ONewsScenario scenario = null;
        switch (uriMatcher.match(uri)) {
            case ID_HEADER:
                NewsStorage.clearHeaders(db);
                header = ResponseHeader.fromContentValues(values);
                result = NewsStorage.upsertHeader(db, header);
                break;
            case ID_SCENARIO:
                scenario = NewsUriParser.scenarioFromUriTable(uri);
                NewsStorage.clearScenario(db, scenario);
                result = NewsStorage.updateItems(db, scenario, values, selection, selectionArgs);
                break;
        }
        return result;
    }


    /**
     * Reads every column of the header table. A query error is printed and gives null.
     */
    private Cursor queryHeaders(SQLiteDatabase db, String selection, String[] selectionArgs) {
        Cursor result = null;
        try {
            result = db.query("tbl_newsresponseheader", null, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes a null projection, so every column comes back. A query error is printed and gives
     * null.
     */
    private Cursor queryScenario(SQLiteDatabase db, ONewsScenario scenario, String selection, String[] selectionArgs,
                                 Map<String, String> params) {
        try {
            Cursor cursor = db.query(NewsItem.tableNameFor(scenario), null, selection, selectionArgs,
                    NewsUriParser.getGroup(params),
                    NewsUriParser.getHaving(params),
                    NewsUriParser.getOrder(params),
                    NewsUriParser.getLimit(params));
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }

    private int deleteAllHeaders(SQLiteDatabase db) {
        return NewsStorage.clearAllTables(db);
    }

    /**
     * Runs DELETE with no WHERE clause, so every row of the scenario's table goes. Returns 1 or
     * -1, not a row count.
     */
    public int deleteScenario(SQLiteDatabase db, ONewsScenario scenario) {
        try {
            db.execSQL("DELETE FROM " + NewsItem.tableNameFor(scenario));
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Clears bodies with null selection and arguments first. It then trims the scenario's table
     * with 20 and the table from scenario.toNextScenario with -1, in that order.
     */
    public void resetScenario(SQLiteDatabase db, ONewsScenario scenario) {
        NewsStorage.clearBodies(db, scenario, null, null);
        NewsStorage.trimOldItems(db, scenario, 20);
        NewsStorage.trimOldItems(db, scenario.toNextScenario(), -1);
    }

    /**
     * Returns null for null or empty input, which bulkInsert turns into -1. Otherwise it returns
     * one NewsItem per element, in input order.
     */
    private List<NewsItem> toNewsItems(ContentValues[] values) {
        if (values == null || values.length == 0) {
            return null;
        }
        List<NewsItem> list = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            NewsItem news = NewsItem.fromContentValues(values[i]);
            list.add(news);
        }

        return list;
    }


}
