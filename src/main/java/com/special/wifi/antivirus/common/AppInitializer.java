package com.special.wifi.antivirus.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.special.wifi.common.safe.bridge.ContextHolder;

/**
 * Keeps this package on the OPPO launcher's shortcut whitelist and off its blacklist.
 */
public class AppInitializer {
	private static final String TAG = "try";

	private static final Uri SHORTCUT_WHITELIST_URI = Uri.parse("content://com.oppo.launcher.settings/shortcutwhitelist"+ "?notify=true");
	private static final Uri SHORTCUT_BLACKLIST_URI = Uri.parse("content://com.oppo.launcher.settings/shortcutblacklist?notify=false");
	private static final ShortcutColumns columns = new ShortcutColumns();
	
	private static Context appContext = ContextHolder.getContext();

	private static class ShortcutColumns implements BaseColumns {
		public final String itemNameColumn = "itemName";
		public final String itemTypeColumn = "itemType";
	}

	public static void syncShortcutLists() {
		if (!TextUtils.equals("com.oppo.launcher", LauncherPackageResolver.getInstance().getHomePackage(false))) {return;}
		
		final int whitelistStatus = getWhitelistStatus();
		if (whitelistStatus == 1) {
			insertWhitelistEntry();
		}
		final int blacklistStatus = getBlacklistStatus();
		if (blacklistStatus == 0) {
			removeBlacklistEntry();
		}
	}

	/** Whitelist INSERT Status：
	 * 1：need insert
	 * 0：no need insert
	 * 2：oppo launcher has not permission to query
	 */
	private static int getWhitelistStatus() {
		int status = 1;
		Cursor cur = null;
		try {
			final ContentResolver cr = appContext.getContentResolver();
			cur = cr.query(SHORTCUT_WHITELIST_URI, null, " itemName like ? ",
					new String[] { "%" + appContext.getPackageName() + "%" }, null);
			if (cur != null && cur.moveToFirst()) {
				//have data ,no need to insert data to white list
				status = 0;
			}
		} catch (final Exception e) {
			status = 2;
			Log.wtf(TAG, e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return status;
	}

	/** Blacklist Status：
	 * 0：package is listed, need delete
	 * 1：package is not listed
	 * 2：oppo launcher has not permission to query. 
	 */
	private static int getBlacklistStatus() {
		int status = 1;
		Cursor cur = null;
		try {
			final ContentResolver cr = appContext.getContentResolver();
			cur = cr.query(SHORTCUT_BLACKLIST_URI, null, " itemName like ? ",
					new String[] { "%" + appContext.getPackageName() + "%" }, null);
			if (cur != null && cur.moveToFirst()) {
				//have data, need to delete
				status = 0;
			}
		} catch (final Exception e) {
			status = 2;
			Log.wtf(TAG, e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return status;
	}

	private static void insertWhitelistEntry() {
		//need to get max value
		int maxID = 0;
		Cursor cur = null;
		try {
			final ContentResolver cr = appContext.getContentResolver();
			cur = cr.query(SHORTCUT_WHITELIST_URI, new String[] { columns._ID }, null, null, columns._ID + " desc limit 1");
			if (cur != null && cur.moveToFirst()) {
				maxID = cur.getInt(cur.getColumnIndex(columns._ID)) + 1;
			}
		} catch (final Exception e) {
			Log.wtf(TAG, e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		final ContentValues values2 = new ContentValues();
		values2.put(columns._ID, maxID);
		values2.put(columns.itemNameColumn, appContext.getPackageName());
		values2.put(columns.itemTypeColumn, 0);
		try {
			final ContentResolver cr = appContext.getContentResolver();
			cr.insert(SHORTCUT_WHITELIST_URI, values2);
		} catch (final Exception e) {
			Log.wtf(TAG, e);
		}
	}

	private static void removeBlacklistEntry() {
		try {
			final ContentResolver cr = appContext.getContentResolver();
			cr.delete(SHORTCUT_BLACKLIST_URI, " itemName like ? ", new String[] { "%" + appContext.getPackageName() + "%" });
		} catch (final Exception e) {
			Log.wtf(TAG, e);
		}
	}
}
