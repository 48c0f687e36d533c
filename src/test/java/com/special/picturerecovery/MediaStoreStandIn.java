package com.special.picturerecovery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Test stand-in for the device's media store (authority "media"): images are the files of the
 * storage folders whose name the query's bucket_display_name asks for, as the media scanner
 * would have indexed them.
 */
public class MediaStoreStandIn extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_modified"});
        File[] folders = Environment.getExternalStorageDirectory().listFiles();
        for (int i = 0; folders != null && i < folders.length; i++) {
            File[] files = folders[i].listFiles();
            if (args != null && args.length > 0 && folders[i].getName().equals(args[0]) && files != null) {
                for (File file : files) {
                    cursor.addRow(new Object[]{file.getAbsolutePath(), file.lastModified() / 1000});
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
