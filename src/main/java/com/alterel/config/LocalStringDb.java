/*
 * Looks up localized strings stored in SQLite files, one row per id and language, and keeps one
 * open handle per database path in a shared map. Each lookup builds the table name, works out the
 * app's language code, and opens or reuses the handle under a static lock before querying. For
 * Traditional Chinese, a missing row falls back to the Simplified Chinese row. Listeners learn
 * whether an id exists at all, so callers can tell an empty entry from a missing one.
 */
package com.alterel.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alterel.data.entry.EntryMap;
import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.keniu.security.util.PathUtil;
import com.alterel.locale.LocaleConfig;
import com.alterel.prefs.AppPrefs;
import com.alterel.util.ErrorReporter;
import com.alterel.util.DatabaseOpener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalStringDb {
	
	/**
	 * Per-id result of getEntries. fallbackValue is filled only when the current language is zh_TW
	 * and a zh_CN row also exists for that id.
	 */
	public class ValueEntry {
		public String value; // 正常值
		public String fallbackValue; // 繁体中文时对应的简体值
	}
	
	public interface BooleanListener {
		/**
		 * @param result
		 *            - 条目是否在DB中存在（不论条目中内容是否为空）
		 */
		public void onResult(boolean result);

		/**
		 * Keeps the last value passed to onResult and reads false until onResult has been called.
		 */
		public static class BooleanListenerImpl implements BooleanListener {
			private boolean result = false;

			public boolean getResult() {
				return result;
			}

			@Override
			public void onResult(boolean result) {
				this.result = result;
			}
		}
	}
	
	/**
	 * Open handles keyed by the resolved file path rather than by dbName. Every read and write of
	 * this map happens inside synchronized(lock).
	 */
	private Map databases = new HashMap();
	private Object dbLock = new Object();
	public static final String[] VALUE_COLUMNS = { "value" };
	/**
	 * Codes accepted for non-Chinese locales. Matching ignores case but returns the spelling from
	 * this list, and any code not listed maps to "en".
	 */
	private static String[] supportedLanguages = { "ar", "de", "el", "es", "fr", "hu", "in", "it", "iw", "ja", "ko",
			"nb", "nl", "pl", "pt", "ru", "sk", "en", "th", "tr", "uk", "vi" };
	/**
	 * Monitor taken by every method that touches databases. Being static, it is shared by all
	 * callers of the singleton.
	 */
	private static String lock = "LocalStringDBUtil";
	private static LocalStringDb instance = new LocalStringDb();

	private LocalStringDb() {}
	
	public static LocalStringDb getInstance() {
		return instance;
	}
	
	/**
	 * Closes the handle but leaves it in the map, so the next getLocalString or getEntries sees
	 * !isOpen and opens the file again. Nothing happens when the path is empty or no handle was
	 * opened.
	 */
	public void closeDatabase(String dbName) {
		synchronized(lock) {
			String dbPath = PathUtil.getDatabasePath(dbName);
			if (!TextUtils.isEmpty(dbPath)) {
				SQLiteDatabase db = (SQLiteDatabase) databases.get(dbPath);
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * For example, "FR" returns "fr", while null, "" or "xx" return "en".
	 */
	private static String matchLanguage(String language) {
		if (!TextUtils.isEmpty(language)) {
			for (String temp : supportedLanguages) {
				if (temp.equalsIgnoreCase(language)) {
					return temp;
				}
			}
		}

		return "en";
	}
	
	public static interface StringListener 
	{
		/**
		 * onString().
		 * @param value The string value.
		 */
		public void onString(String value);
		
		/**
		 * Starts with the value given to the constructor, so getValue returns that default until
		 * onString replaces it.
		 */
		public static class StringListenerImpl implements StringListener
		{
			protected String value;
			public StringListenerImpl(String value)
			{
				this.value = value;
			}
			
			@Override
			public void onString(String value)
			{
				this.value = value;
			}
			
			public String getValue()
			{
				return value;
			}
		}
	}
	
	/**
	 * Closes every cached handle without clearing the map, so later lookups reopen them on demand.
	 */
	public void closeAll() {
		synchronized (lock) {
			Collection values = databases.values();
			Iterator iterator = values.iterator();
			while (iterator.hasNext()) {
				SQLiteDatabase db = (SQLiteDatabase) iterator.next();
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * Chinese gets a region suffix: package "zh" with label "TW" gives "zh_TW", label "CN" gives
	 * "zh_CN", and any other label leaves plain "zh". Every other language goes through
	 * matchLanguage.
	 */
	private static String getLocaleLanguage(Context context) {
		LocaleConfig lc = AppPrefs.getInstance(context).getLanguage(context);
		String language = lc.getPackageName();

		// 对中文进行分语言取值
		if ("zh".equals(language)) {
			if (lc.getLabel().equals("TW")) {
				language = language + "_TW";
			} else if (lc.getLabel().equals("CN")) {
				language = language + "_CN";
			}
		} else {
			// 非中文时以supportedLanguages所匹配的值为基准，默认为en
			language = matchLanguage(language);
		}

		return language;
	}
	
	/** 本地字符串获取.
	 *  
	 * @param dbName 数据库(文件）名.
	 * @param tableName 表名（不含dbName的前缀）.
	 * @param id 该字符串的ID.
	 * @param defaultVal 默认值.
	 * @param l 实现了BooleanListener接口的对象，用来接收条目是否存在的信息.
	 * @return 条目对应值，或默认值.
	 */
	public String getLocalString(String dbName, String tableName, int id, String defaultVal, BooleanListener l) {
		// Tables are named after the database and lowercased, so dbName "Strings" with tableName
		// "Menu" queries table "strings_menu".
		tableName = dbName + '_' + tableName;
		tableName = tableName.toLowerCase();
		String language = getLocaleLanguage(MoSecurityApplication.getInstance().getApplicationContext());
		String value = null;
		boolean entryExists = false;

		String dbPath = PathUtil.getDatabasePath(dbName);
		synchronized(lock){
			SQLiteDatabase sqlDB = null;
			try {
					sqlDB = (SQLiteDatabase)databases.get(dbPath);
					// A handle closed by closeDatabase or closeAll is replaced here with a freshly
					// opened one.
					if (sqlDB == null || !sqlDB.isOpen()) {
						if (TextUtils.isEmpty(dbPath)) {
							if (null != l) {
								l.onResult(false);
							}
							return defaultVal;
						}
						sqlDB = DatabaseOpener.openDatabase(dbPath);
						databases.put(dbPath, sqlDB);
					}
			} catch (Exception ex1) {}
			if(sqlDB == null){
					if (null != l) {
						l.onResult(false);
					}
					return defaultVal;
			}
			
			// 查询
			Cursor cursor = null;
			try {
				cursor = sqlDB.query(tableName, VALUE_COLUMNS, "id=? AND lang=?", new String[] { String.valueOf(id), language }, null, null, null);
				if (null != cursor && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						value = cursor.getString(cursor.getColumnIndex("value"));
					}
				} else {
					// Only zh_TW retries, using the zh_CN row for the same id. Other languages
					// fall straight through to the default.
					if(language.equals("zh_TW")){
						if(cursor != null)
						{
							cursor.close();
						}
						cursor = null;
						cursor = sqlDB.query(tableName, VALUE_COLUMNS, "id=? AND lang=?", new String[] { String.valueOf(id), "zh_CN" }, null, null, null);
						if (null != cursor && cursor.getCount() > 0) {
							if (cursor.moveToFirst()) {
								value = cursor.getString(cursor.getColumnIndex("value"));
							}
						}
					}
				}
			} catch (Exception ex) {
				// 查询失败时按未找到处理
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			
			// The existence check runs only when a listener is given, and it runs while the lock
			// is still held, so closeDatabase cannot close the handle in between.
			if(TextUtils.isEmpty(value) && null != l){
				entryExists = hasEntry(sqlDB, tableName, id);
			}
		}

		// An empty string stored in the table is treated like a missing row: the default is
		// returned, but the listener still gets true because hasEntry found the id.
		if(TextUtils.isEmpty(value)) {
			// Not found.
			if (null != l) {
				l.onResult(entryExists);
			}
			return defaultVal;
		}
		else
		{
			return value;
		}
	}
	
	/**
	 * 获取数据库中存在的关键字在指定的语言环境下对应的内容
	 * 针对中文繁体的时候读取出来是一对，Map中会放入中文繁体、中文简体
	 * @param dbName 数据库(文件）名
	 * @param tableName 表名（不含dbName的前缀）
	 * @return 条目集合，没有条目时为null
	 */
	public EntryMap getEntries(String dbName, String tableName) {
		tableName = dbName + '_' + tableName;
		tableName = tableName.toLowerCase();
		String language = getLocaleLanguage(MoSecurityApplication.getInstance().getApplicationContext());
		EntryMap entries = null;
	
		String dbPath = PathUtil.getDatabasePath(dbName);
		synchronized(lock){
			SQLiteDatabase sqlDB = null;
			try {
					sqlDB = (SQLiteDatabase)databases.get(dbPath);
					if (sqlDB == null || !sqlDB.isOpen()) {
						if (TextUtils.isEmpty(dbPath)) {
							return null;
						}
						sqlDB = DatabaseOpener.openDatabase(dbPath);
						databases.put(dbPath, sqlDB);
					}
			} catch (Exception ex1) {
				ErrorReporter.report(ex1);
			}
			if(sqlDB == null){
				return null;
			}
			
			// 查询
			Cursor cursor = null;
			try {
				// Reads every row for the current language. Rows with an empty value are skipped,
				// and ids become decimal strings used as map keys.
				cursor = sqlDB.query(tableName, new String[] { "id", "value" }, "lang=?",
						new String[] { language }, null, null, null);
				if (null != cursor && cursor.getCount() > 0) {
					entries = new EntryMap();
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							String value = cursor.getString(cursor.getColumnIndex("value"));
							String id = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("id"))).toString();
							if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(id)) {
								ValueEntry entry = new ValueEntry();
								entry.value = value;
								entries.put(id, entry);
							}
							cursor.moveToNext();
						}
					}
				}
				// For zh_TW, a second pass over zh_CN rows sets fallbackValue on ids already read
				// and adds Simplified-only ids with the Simplified text as value. Each id present
				// in either language therefore appears once.
				if(language.equals("zh_TW")){
					if(cursor != null)
					{
						cursor.close();
						cursor = null;
					}
					
					// 繁体中文时再读取简体，补充缺失条目或作为备用值
					cursor = sqlDB.query(tableName, new String[] { "id", "value" }, "lang=?", new String[] { "zh_CN" }, null, null, null);
					if (null != cursor && cursor.getCount() > 0) {
						if (entries == null) {
							entries = new EntryMap();
						}
						if (cursor.moveToFirst()) {
							while (!cursor.isAfterLast()) {
								String value = cursor.getString(cursor.getColumnIndex("value"));
								String id = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("id"))).toString();
								if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(id)) {
									ValueEntry entry = (ValueEntry)entries.get(id);
									if (entry != null) {
										entry.fallbackValue = value;
									} else {
										entry = new ValueEntry();
										entry.value = value;
										entries.put(id, entry);
									}
								}
								cursor.moveToNext();
							}
						}
					}
				}
			} catch (Exception ex) {
				// 查询失败时返回已读取的条目
			} finally {
				if (null != cursor) {
					cursor.close();
					cursor = null;
				}
			}
		}
		
		// A failure part way through keeps the entries already read. An empty result is returned
		// as null rather than as an empty map.
		if (entries == null || entries.size() <= 0) {
			return null;
		}

		return entries;
	}

	/**
	 * 判断数据库表中，条目是否存在（不论条目值为何）
	 * 
	 * @pre:当前db可用，tableName不为空 
	 */
	private boolean hasEntry(SQLiteDatabase db, String tableName, int id) {
		assert(null != db);
		assert(!TextUtils.isEmpty(tableName));
		
		Cursor cursor = null;
		try {
			// The id filter has no language condition, so a row in any language makes the id count
			// as present. A failed query is reported and counts as absent.
			cursor = db.query(tableName, new String[] {
					"_id"
			}, "id=?", new String[] {
				String.valueOf(id)
			}, null, null, null);

			if (null != cursor) {

				if (cursor.getCount() > 0) {
					return true;
				}
				else {
					return false;
				}
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return false;
	}
}
