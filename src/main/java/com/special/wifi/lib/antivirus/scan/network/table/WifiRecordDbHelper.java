/*
 * Creates and migrates the SQLite file wifi_record.db, now at schema version 9. It holds three
 * tables: link records keyed by SSID and capabilities, SSID/capabilities/BSSID mappings and
 * SSID/capabilities/PW entries, each indexed on SSID and capabilities. onCreate builds all three
 * in one transaction, while onUpgrade walks up from the old version one step at a time, mostly
 * appending link-table columns. The overridden getters recover from a corrupt file by deleting and
 * reopening it, and can return null instead of throwing. One shared instance is built from the
 * context ContextHolder supplies.
 */
package com.special.wifi.lib.antivirus.scan.network.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;

import com.special.utils.LogUtils;
import com.special.wifi.common.safe.bridge.ContextHolder;

public class WifiRecordDbHelper extends SQLiteOpenHelper {
	private static WifiRecordDbHelper instance;
	/**
	 * Kept so a corrupt database file can be deleted by name before reopening.
	 */
	private Context context;

	private static final String DB_NAME = "wifi_record.db";
	/**
	 * Raising this runs onUpgrade on existing files, so each new version needs a matching step
	 * there.
	 */
	private static final int DB_VERSION = 9;

	private WifiRecordDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Synchronized lazy creation means every caller shares one helper and so one connection.
	 */
	public synchronized static SQLiteOpenHelper getInstance() {
		if (instance == null) {
			instance = new WifiRecordDbHelper(ContextHolder.getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three tables are created in one transaction, so a failure leaves none half-built; IF
		// NOT EXISTS lets the statements run again without error.
		try {
			db.beginTransaction();
			createApLinkTable(db);
			createApBssidTable(db);
			createApPasswordTable(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void createApLinkTable(SQLiteDatabase db) {
		// Column order matters: WifiRecordDao.readRecord reads by ApLinkField ordinal, and the
		// upgrade steps append LINK_STATE through COND_LINK in this same order. SSID plus
		// capabilities is the primary key, which lets the DAO's upsert and white-list code address
		// a single row.
		String createTableSql = "CREATE TABLE IF NOT EXISTS " + ApLinkKeys.TABLE_NAME
				+ "(" + ApLinkKeys.ApLinkField.SSID.toString() + " TEXT,"
				+ ApLinkKeys.ApLinkField.CAPABILITIES.toString() + " TEXT,"
				+ ApLinkKeys.ApLinkField.START_TIME.toString()
				+ " INTEGER,"
				+ ApLinkKeys.ApLinkField.LAST_TIME.toString() + " INTEGER,"
				+ ApLinkKeys.ApLinkField.LINK_COUNT.toString() + " INTEGER,"
				+ ApLinkKeys.ApLinkField.LINK_STATE.toString() + " INTEGER DEFAULT 0,"
				+ ApLinkKeys.ApLinkField.IS_WHILTE.toString() + " INTEGER DEFAULT 0,"
				+ ApLinkKeys.ApLinkField.LAST_SPEED_TEST_TIME.toString() + " INTEGER DEFAULT 0,"
				+ ApLinkKeys.ApLinkField.IS_POWER_SAVING.toString() + " INTEGER DEFAULT 0,"
				+ ApLinkKeys.ApLinkField.MAX_SPEED.toString() + " INTEGER DEFAULT 0,"				
				+ ApLinkKeys.ApLinkField.COND_LINK.toString() + " INTEGER DEFAULT 0,"
				+ "PRIMARY KEY (" + ApLinkKeys.ApLinkField.SSID.toString() + ", "
				+ ApLinkKeys.ApLinkField.CAPABILITIES.toString() + 
				")"
				+ ")";
		db.execSQL(createTableSql);
		String index = "CREATE INDEX IF NOT EXISTS "
				+ ApLinkKeys.ApLinkIndex.IDX_APLINK_SSID_CAP.toString() + " ON "
				+ ApLinkKeys.TABLE_NAME + " ("
				+ ApLinkKeys.ApLinkField.SSID.toString() + "," 
				+ ApLinkKeys.ApLinkField.CAPABILITIES.toString() + ");";
		db.execSQL(index);
	}
	private void createApBssidTable(SQLiteDatabase db) {
		// The key spans all three columns, so one SSID/capabilities pair can map to many BSSIDs
		// while an exact repeat is rejected.
		String createTableSql = "CREATE TABLE IF NOT EXISTS " + SsidBssidKeys.bssidKey
				+ "(" + SsidBssidKeys.SsidBssidField.SSID.toString() + " TEXT,"
				+ SsidBssidKeys.SsidBssidField.CAPABILITIES.toString() + " TEXT,"
				+ SsidBssidKeys.SsidBssidField.BSSID.toString() 
				+ " TEXT,"
				+ "PRIMARY KEY (" + SsidBssidKeys.SsidBssidField.SSID.toString() + ", "
				+ SsidBssidKeys.SsidBssidField.CAPABILITIES.toString() + ", "
				+ SsidBssidKeys.SsidBssidField.BSSID.toString() + 
				")"
				+ ")";
		db.execSQL(createTableSql);
		String index = "CREATE INDEX IF NOT EXISTS "
				+ SsidBssidKeys.SsidBssidIndex.INDEX_SSID_BSSID_MAP_SSID_CAP.toString()
				+ " ON " + SsidBssidKeys.bssidKey + " ("
				+ SsidBssidKeys.SsidBssidField.SSID.toString() + ", " 
				+ SsidBssidKeys.SsidBssidField.CAPABILITIES.toString() + ");";
		db.execSQL(index);
	}
	private void createApPasswordTable(SQLiteDatabase db) {
		// PW is part of the key, so one SSID/capabilities pair can hold several distinct PW
		// values.
		String createTableSql = "CREATE TABLE IF NOT EXISTS " + SsidPwKeys.ssidPwKey
				+ "(" + SsidPwKeys.SsidPwField.SSID.toString() + " TEXT,"
				+ SsidPwKeys.SsidPwField.CAPABILITIES.toString() + " TEXT,"
				+ SsidPwKeys.SsidPwField.PW.toString() + " TEXT,"
				+ "PRIMARY KEY (" + SsidPwKeys.SsidPwField.SSID.toString() + ", "
				+ SsidPwKeys.SsidPwField.CAPABILITIES.toString() + ", "
				+ SsidPwKeys.SsidPwField.PW.toString() + 
				")"
				+ ")";		db.execSQL(createTableSql);
		String index = "CREATE INDEX IF NOT EXISTS "
				+ SsidPwKeys.SsidPwIndex.INDEX_SSID_CAPABILITIES_MAP_SSID_CAP.toString()
				+ " ON " + SsidPwKeys.ssidPwKey + " ("
				+ SsidPwKeys.SsidPwField.SSID.toString() + ", " 
				+ SsidPwKeys.SsidPwField.CAPABILITIES.toString() + ");";
		db.execSQL(index);
	}

	/**
	 * On corruption, deletes the file and opens once more, which runs onCreate on a fresh file.
	 * Any other failure, or a RuntimeException on the retry, is logged and gives null, so callers
	 * must cope with a null database.
	 */
	@Override
	public final synchronized SQLiteDatabase getWritableDatabase() {

		SQLiteDatabase database = null;
		try {
		      database = super.getWritableDatabase();
		    }
		    catch (SQLiteDatabaseCorruptException e)
		    {
		      try {
		        // The literal must stay equal to DB_NAME, or a different file is deleted.
		        context.deleteDatabase("wifi_record.db");
		        database = super.getWritableDatabase();
		      } catch (RuntimeException retryException) {
		        LogUtils.debug("WifiRecordData", "Fail to recreate database " + retryException);
		      }
		    }
		    catch (Throwable t)
		    {
		      LogUtils.debug("WifiRecordData", "Fail to open writable database " + t);
		    }
		return database;
		
	}
	
	/**
	 * Only corruption is caught here; other errors propagate. After deleting a corrupt file it
	 * reopens through the writable path so the schema is recreated, and a failed retry returns
	 * null.
	 */
	@Override
	public final synchronized SQLiteDatabase getReadableDatabase() {

		SQLiteDatabase database = null;
		try {
		      database = super.getReadableDatabase();
		    }
		    catch (SQLiteDatabaseCorruptException e)
		    {
		      try {
		        context.deleteDatabase("wifi_record.db");
		        // 还是创建一个
		        database = super.getWritableDatabase();
		      } catch (RuntimeException retryException) {
		        database = null;
		      }
		    }
		return database;
		
	}
	
	/**
	 * ADD COLUMN with DEFAULT 0 gives every existing row 0. SQLite rejects the statement if the
	 * column already exists, which is why the version-2 step checks first.
	 */
	private void addLinkStateColumn(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE ");
		sql.append(ApLinkKeys.TABLE_NAME);
		sql.append(" ADD COLUMN ");
		sql.append(ApLinkKeys.ApLinkField.LINK_STATE.toString() + " INTEGER DEFAULT 0");
		LogUtils.debug("WifiRecordData", sql.toString());
		db.execSQL(sql.toString());
	}

	private void addWhiteListColumn(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE ");
		sql.append(ApLinkKeys.TABLE_NAME);
		sql.append(" ADD COLUMN ");
		sql.append(ApLinkKeys.ApLinkField.IS_WHILTE.toString() + " INTEGER DEFAULT 0");
		LogUtils.debug("WifiRecordData", sql.toString());
		db.execSQL(sql.toString());
	}

	private void addLastSpeedTestTimeColumn(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE ");
		sql.append(ApLinkKeys.TABLE_NAME);
		sql.append(" ADD COLUMN ");
		sql.append(ApLinkKeys.ApLinkField.LAST_SPEED_TEST_TIME.toString() + " INTEGER DEFAULT 0");
		LogUtils.debug("WifiRecordData", sql.toString());
		db.execSQL(sql.toString());
	}
	
	private void addPowerSavingColumn(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE ");
		sql.append(ApLinkKeys.TABLE_NAME);
		sql.append(" ADD COLUMN ");
		sql.append(ApLinkKeys.ApLinkField.IS_POWER_SAVING.toString() + " INTEGER DEFAULT 0");
		LogUtils.debug("WifiRecordData", sql.toString());
		db.execSQL(sql.toString());
	}
	
	/**
	 * Only creates the PW table; IF NOT EXISTS makes this harmless if it is already there.
	 */
	private void upgradeToVersion6(SQLiteDatabase db) {
		createApPasswordTable(db);
	}

	private void addMaxSpeedColumn(SQLiteDatabase db) {
		String sql = "ALTER TABLE " + 
				ApLinkKeys.TABLE_NAME +
				" ADD COLUMN " + ApLinkKeys.ApLinkField.MAX_SPEED.toString() + " INTEGER DEFAULT 0";
		db.execSQL(sql);
	}
	
	private void addCondLinkColumn(SQLiteDatabase db) {
		String sql = "ALTER TABLE " + 
				ApLinkKeys.TABLE_NAME +
				" ADD COLUMN " + ApLinkKeys.ApLinkField.COND_LINK.toString() + " INTEGER DEFAULT 0";
		db.execSQL(sql);
	}
		
	 private boolean hasColumn(SQLiteDatabase db, String table, String column, int columnIndex)
     {
       boolean flag = false;
       Cursor cursor = null;

       try
       {
         cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);

         if (cursor.getCount() > columnIndex) {
           cursor.moveToPosition(columnIndex);
           return cursor.getString(1).equals(column);
         }
       } catch (Exception ex) {
         LogUtils.debug("WifiRecordData", "Fail to check column on " + table + ex);
       } finally {
         if (cursor != null) {
           cursor.close();
         }
       }

       return flag;
     }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		LogUtils.debug("WifiRecordData", "oldVersion:" + oldVersion + ", newVersion:" + newVersion);
		try {
			// Each block bumps version so the next block runs too. From 4, the steps add
			// LAST_SPEED_TEST_TIME, IS_POWER_SAVING, the PW table, MAX_SPEED and COND_LINK in
			// turn. All steps share one transaction, so a failing step undoes the earlier ones.
			db.beginTransaction();
			// DB upgrade, step by step from the old version
			int version = oldVersion;
			if (version < 2) {
				addLinkStateColumn(db);
				version++;
			}

			if (version == 2) {
				// A file already at version 2 gets LINK_STATE only if the column at that enum
				// position has another name, which avoids a duplicate-column error. Files coming
				// from version 1 had it added by the step above.
				if (oldVersion == 2 && !hasColumn(db, ApLinkKeys.TABLE_NAME, ApLinkKeys.ApLinkField.LINK_STATE.toString(), ApLinkKeys.ApLinkField.LINK_STATE.ordinal())) {
					addLinkStateColumn(db);
				}
				version++;
			}
			
			if(version == 3) {
				addWhiteListColumn(db);
				version++;
			}
			
			if(version == 4) {
				addLastSpeedTestTimeColumn(db);
				version++;
			}
			
			if(version == 5) {
				addPowerSavingColumn(db);
				version++;
			}
			
			if(version == 6) {
				upgradeToVersion6(db);
				version ++;
			}
			
			if(version == 7) {
				addMaxSpeedColumn(db);
				version ++;
			}
			
			if(version == 8) {
				// No version increment follows because this is the last step.
				addCondLinkColumn(db);
			}
			
			db.setTransactionSuccessful();
			LogUtils.debug("WifiRecordData", "Upgrade done");
		} catch (RuntimeException e) {
			LogUtils.debug("WifiRecordData", "Upgrade fail to upgrade" + e);
			// The finally block rolls back before the exception leaves. Because this helper's
			// getWritableDatabase catches any Throwable, the caller then receives null.
			throw e;
		} finally {
			db.endTransaction();
		}
	}
}
