/*
 * Records each Wi-Fi network's connection history in a SQLite table keyed by encoded SSID plus
 * capabilities, and maps those pairs to BSSIDs in a second table. saveApLink opens the shared
 * database and upserts the link row, which tracks link count, reconnects spaced one to two days
 * apart, safety level and best speed; it then inserts the BSSID mapping. saveApLinkAsync queues
 * the same work on a single-thread executor. updateWhiteList removes connected networks and marks
 * open, visible ones, all in one transaction. queryAll hands a cursor over the whole link table to
 * a listener, and readRecord turns one row into an item using saved configurations.
 */
package com.special.wifi.lib.antivirus.scan.network.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiConfiguration;

import com.special.utils.LogUtils;
import com.special.wifi.common.ui.CursorUtils;
import com.special.wifi.common.wifi.state.CursorListener;
import com.special.wifi.common.wifi.state.WifiInfo2;
import com.special.wifi.lib.antivirus.scan.network.WifiNetworkItem;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WifiRecordDao {

	/**
	 * Created lazily by getInstance; because the getter is synchronized, concurrent first calls
	 * share one instance.
	 */
	private static WifiRecordDao INSTANCE;	
	
	public synchronized static WifiRecordDao getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new WifiRecordDao();
		}
		return INSTANCE;
	}
	
	// Thread pool	
	private static ExecutorService EXECUTOR = new ThreadPoolExecutor(1, 1,
			60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(8), new ThreadFactory() {

				// saveApLinkAsync tasks run one at a time on this single max-priority thread. The
				// queue holds at most 8 waiting tasks; when it is full, DiscardOldestPolicy drops
				// the oldest waiting task, so a burst keeps only the newest saves.
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable);
					thread.setPriority(Thread.MAX_PRIORITY);
					thread.setName("WifiRecordData");
					return thread;
				}
			}, new ThreadPoolExecutor.DiscardOldestPolicy());
	
	private SQLiteOpenHelper dbHelper;
	// Link states from PUBLIC upwards, or UNKNOWN
	String linkStateWhere = ApLinkKeys.ApLinkField.LINK_STATE + ">=?" + " OR " + ApLinkKeys.ApLinkField.LINK_STATE + "=?";
	/**
	 * Selection arguments must be strings, so the ordinals are appended to an empty string. The
	 * first fills the >= placeholder and the second the = placeholder of linkStateWhere.
	 */
	String []linkStateArgs = new String[] {ApLinkKeys.SafetyLevel.PUBLIC.ordinal() + "", ApLinkKeys.SafetyLevel.UNKNOWN.ordinal() + ""};
	/**
	 * Kept as text because SQLiteDatabase.query takes its row limit as a string.
	 */
	String linkStateLimit = 3 + "";

	private Object lock = new Object();
	/**
	 * Counts openDatabase calls not yet matched by closeDatabase. It is guarded by lock, and the
	 * shared connection is closed only when it drops back to zero.
	 */
	private int openCount;

	private WifiRecordDao() {
		dbHelper = WifiRecordDbHelper.getInstance();
		openCount = 0;
	}

	/**
	 * Finds the row whose SSID and capabilities columns equal ssid and the bssid argument
	 * (saveApLink passes the capabilities string here), then updates it or inserts a new one.
	 * newLater marks an actual connection: it bumps the link count, stamps LAST_TIME and may
	 * change the conditional-link count. Database errors are caught here, so callers get no
	 * failure signal.
	 */
	private void upsertApLinkData(SQLiteDatabase db,
			String ssid, String bssid,
			ApLinkKeys.SafetyLevel safetyLevel, boolean newLater, int speed) {
		long now = System.currentTimeMillis();
		final String linkCountColum = ApLinkKeys.ApLinkField.LINK_COUNT.toString();
		final String condLinkCountColum = ApLinkKeys.ApLinkField.COND_LINK.toString();
		final String ssidColum = ApLinkKeys.ApLinkField.SSID.toString();
		final String capColum = ApLinkKeys.ApLinkField.CAPABILITIES.toString();
		final String maxSpeedColum = ApLinkKeys.ApLinkField.MAX_SPEED.toString();		
		final String lastTimeColum = ApLinkKeys.ApLinkField.LAST_TIME.toString();
		
		String where = ssidColum + " = ? AND " + capColum + " = ?";	
		String []args = new String[]{ssid, bssid}; 
		Cursor cursor = null;
		try {			
			// Columns come back in projection order, and the index-based getLong/getInt calls
			// below rely on that order.
			cursor = db.query(ApLinkKeys.TABLE_NAME, new String[]{linkCountColum, maxSpeedColum, lastTimeColum, condLinkCountColum}, where, args, null, null, null);
			ContentValues values = new ContentValues();
			if(cursor != null && cursor.getCount() > 0) {
				// Exist				
				cursor.moveToFirst();				
				long linkCount = cursor.getLong(0);
				long masSpeedData = cursor.getLong(1);
				long lastTime = cursor.getLong(2);
				int condLinkCount = cursor.getInt(3);
				
				LogUtils.debug("WifiRecordData", "updateApLinkData, ssid:" + ssid + "/" + bssid + ", count:" + linkCount + ", linkState:" + safetyLevel + ", masSpeed:" + masSpeedData + ", lastTime:" + lastTime +
						", condLink:" + condLinkCount + ", linkAction:" + newLater);
				boolean update = false;
				// Link count
				if(newLater) {
					linkCount += 1;
					values.put(linkCountColum, linkCount);
					values.put(lastTimeColum, now);
					update = true;
				}
				
				// Conditional link
				if(newLater) {
					// diff is measured from the stored LAST_TIME of the previous connection. From
					// one to two days inclusive is a conditional link: 30 h = 108,000,000 ms lies
					// in [86,400,000, 172,800,000] and increments it. Under a day leaves it
					// unchanged. Over two days resets it to 0 unless it has already reached 3, in
					// which case it is kept.
					long diff = now - lastTime;
					if(diff <= (24 * 60 * 60 * 1000) * 2 && diff >= (24 * 60 * 60 * 1000)) {
						condLinkCount++;
					} else if(diff > ((24 * 60 * 60 * 1000) * 2) && condLinkCount < 3){
						// Reset conditional link
						condLinkCount = 0;
					}
					// Compares with the value still in the cursor, so the column is written only
					// when it actually changed.
					if(condLinkCount != cursor.getInt(3)) {
						values.put(condLinkCountColum, condLinkCount);
						update = true;
					}
				}
				
				// Link state
				if(!ApLinkKeys.SafetyLevel.UNKNOWN.equals(safetyLevel)) {					
					// UNKNOWN never overwrites a stored safety level; any other level replaces it.
					values.put(ApLinkKeys.ApLinkField.LINK_STATE.toString(), safetyLevel.ordinal());
					update = true;
				}
					
				// A positive speed stamps LAST_SPEED_TEST_TIME; MAX_SPEED only grows, so a slower
				// result keeps the old maximum.
				if(speed > 0) {
					values.put(ApLinkKeys.ApLinkField.LAST_SPEED_TEST_TIME.toString(), System.currentTimeMillis());
					if(speed > masSpeedData) {
						values.put(ApLinkKeys.ApLinkField.MAX_SPEED.toString(), speed);
					}
				}				
					
				if(update) {
					db.update(ApLinkKeys.TABLE_NAME, values, where, args);
				}
								
			} else {
				// No exist
				values.put(ssidColum, ssid);
				values.put(capColum, bssid);
				// A new row gets START_TIME and LAST_TIME both set to now and a link count of 1,
				// even when newLater is false. Its safety level is stored as given, including
				// UNKNOWN, and COND_LINK takes its schema default of 0.
				values.put(ApLinkKeys.ApLinkField.START_TIME.toString(), now);
				values.put(ApLinkKeys.ApLinkField.LAST_TIME.toString(), now);
				values.put(ApLinkKeys.ApLinkField.LINK_STATE.toString(), safetyLevel.ordinal());					
				
				if(speed > 0) {
					values.put(ApLinkKeys.ApLinkField.LAST_SPEED_TEST_TIME.toString(), System.currentTimeMillis());
					values.put(ApLinkKeys.ApLinkField.MAX_SPEED.toString(), speed);
				}
				
				values.put(linkCountColum, 1);
				db.insert(ApLinkKeys.TABLE_NAME, null, values);
			}
		} catch (Exception e) { 
		} finally {
			// Runs on every path, so the query cursor is handed to CursorUtils.closeCursor whether
			// the upsert succeeded or threw.
			CursorUtils.closeCursor(cursor);
		}
		
	}
	
	/**
	 * Records the SSID/capabilities/BSSID triple and skips a null ssid. insertOrThrow raises on a
	 * primary-key clash, which is caught, so repeating a known triple leaves the table unchanged.
	 */
	private void insertApBssid(SQLiteDatabase db,
			String ssid, String cap, String bssid) {
		if(ssid == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(SsidBssidKeys.SsidBssidField.SSID.toString(), ssid);
		values.put(SsidBssidKeys.SsidBssidField.CAPABILITIES.toString(), cap);
		values.put(SsidBssidKeys.SsidBssidField.BSSID.toString(), bssid);
		try {
			db.insertOrThrow(SsidBssidKeys.bssidKey, null, values);
		} catch (Exception e) { }
	}
	/**
	 * Returns at once. Under load the queued task can be dropped by the executor's discard policy
	 * before it runs.
	 */
	public void saveApLinkAsync(final String ssid, final String bssid,
			final String cap, final ApLinkKeys.SafetyLevel safetyLevel, final boolean linkAction, final int speed) {
		EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				saveApLink(ssid, bssid, cap, safetyLevel, linkAction, speed);
			}
		});
	}
	/**
	 * The link row is upserted before the BSSID mapping, on the same connection. closeDatabase
	 * runs in finally even when opening gave null, which keeps openCount balanced because
	 * openDatabase counts before it opens.
	 */
	public void saveApLink(String ssid, String bssid,
			String cap, ApLinkKeys.SafetyLevel safetyLevel, boolean linkAction, int speed) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			upsertApLinkData(db, ssid, cap, safetyLevel, linkAction, speed);
			
			insertApBssid(db, ssid, cap, bssid);			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Both delete helpers match on SSID plus capabilities and return the number of rows removed.
	 * deleteApBssid therefore drops every BSSID mapped to that pair.
	 */
	private int deleteApLink(SQLiteDatabase db, String ssid, String bssid) {
		String where = ApLinkKeys.ApLinkField.SSID.toString() + " = ? AND " + ApLinkKeys.ApLinkField.CAPABILITIES.toString() + " = ?";
		String []args = new String[] {ssid, bssid};
		return db.delete(ApLinkKeys.TABLE_NAME, where, args);
	}
	
	private int deleteApBssid(SQLiteDatabase db, String ssid, String bssid) {
		String where = SsidBssidKeys.SsidBssidField.SSID.toString() + " = ? AND " + SsidBssidKeys.SsidBssidField.CAPABILITIES.toString() + " = ?";
		String []args = new String[] {ssid, bssid};
		return db.delete(SsidBssidKeys.bssidKey, where, args);
	}
	
	/**
	 * An empty list does nothing and does not open the database. All deletions and marks share one
	 * transaction, marked successful only after the whole loop, so an exception partway through
	 * rolls back every change.
	 */
	public void updateWhiteList(ArrayList<WifiInfo2> networks) {
		boolean beginTransaction = false;
		int size = networks.size();
		if(size > 0) {
			SQLiteDatabase db = null;
			try {
				db = openDatabase();
				db.beginTransaction();
				beginTransaction = true;
				for(int i = 0; i < size; i ++) {
					WifiInfo2 item = networks.get(i);
					// Stored SSIDs are kept encoded (readRecord decodes them), so the lookup value
					// is encoded first.
					String ssid = WifiUtils.encode(item.getSsid());
					String cap = item.getBssid();
					// Connected networks are removed from both tables and visible open ones are
					// marked. Hidden or secure networks that are not connected are left untouched.
					if(item.isConnected()) {
						// Remove it from DB
						deleteApLink(db, ssid, cap);
						deleteApBssid(db, ssid, cap);
						LogUtils.debug("WifiRecordData", "remove result:" + item);
					} else if(!item.isHidden() && !item.isSecure() ) {
						// Add to white list
						addWhiteList(db, ssid, cap, item);
						LogUtils.debug("WifiRecordData", "add to white list:" + item);
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db != null) {
					// endTransaction is called only if beginTransaction succeeded. If
					// setTransactionSuccessful was not reached, it rolls the batch back.
					if(beginTransaction) {
						try {
							db.endTransaction();
						} catch (Exception e) {
						}
					}
				}
				closeDatabase(db);
			}
		}
	}
	
	private long addWhiteList(SQLiteDatabase db, String ssid, String bssid, WifiInfo2 item) {
		return setWhiteList(db, ssid, bssid, item, true);
	}
	
	/**
	 * Tries an UPDATE of the IS_WHILTE flag first; when no row matches, it inserts a new row with
	 * the flag and the SSID/capabilities key. The result is a row count after an update but a row
	 * id after an insert, or -1 if that insert fails.
	 */
	private long setWhiteList(SQLiteDatabase db, String ssid, String bssid, WifiInfo2 item, boolean isWhilte) {
		String ssidColumn = ApLinkKeys.ApLinkField.SSID.toString();
		String capColumn =  ApLinkKeys.ApLinkField.CAPABILITIES.toString();
		String where = ssidColumn + " = ?" + " AND " + capColumn + " = ?"; 
		String[] args = new String[] {ssid, bssid};
		ContentValues values = new ContentValues();
		values.put(ApLinkKeys.ApLinkField.IS_WHILTE.toString(), isWhilte? 1 :0);
		long result = db.update(ApLinkKeys.TABLE_NAME, values, where, args);
		if(0 == result) {
			// there is not column is updated, try to insert it
			values.put(ApLinkKeys.ApLinkField.SSID.toString(), ssid);
			values.put(ApLinkKeys.ApLinkField.CAPABILITIES.toString(), bssid);
			values.put(ApLinkKeys.ApLinkField.LINK_STATE.toString(), item.getNetworkId());
			LogUtils.debug("WifiRecordData", "No column is updated, try to insert it");
			result = db.insert(ApLinkKeys.TABLE_NAME, null, values);
		}
		LogUtils.debug("WifiRecordData", "Add to white list, ssid:" + ssid + "/" + bssid + ", result:" + result);
		return result;
	}

	/**
	 * Reads columns by ApLinkField ordinal, so it relies on the table's column order matching the
	 * enum order, as in queryAll's all-columns query. The lookup key is the decoded SSID, an
	 * underscore and the capabilities value: "Cafe" and "X" give "Cafe_X". A row with no matching
	 * configuration yields null.
	 */
	public WifiInfo2 readRecord(Cursor cursor, Map<String, WifiConfiguration> mConfigurations) {
		
		String encodeSsid = cursor.getString(ApLinkKeys.ApLinkField.SSID.ordinal());
		String bssid = cursor.getString(ApLinkKeys.ApLinkField.CAPABILITIES.ordinal());
		String key;
	
		key = WifiUtils.decode(encodeSsid) + "_" + bssid;
		
		WifiConfiguration config = mConfigurations.get(key);
		if(config == null) {
			// Failed
			LogUtils.debug("WifiRecordData", "Can not find config for " + key);
			return null;
		}
		long endTime = cursor.getLong(ApLinkKeys.ApLinkField.LAST_TIME.ordinal());
		int linkState = cursor.getInt(ApLinkKeys.ApLinkField.LINK_STATE.ordinal());
		int linkCount = cursor.getInt(ApLinkKeys.ApLinkField.LINK_COUNT.ordinal());
		// Any nonzero stored flag counts as true.
		boolean isWhilte = (cursor.getInt(ApLinkKeys.ApLinkField.IS_WHILTE.ordinal()) != 0);
		return new WifiNetworkItem(config, endTime, linkState, linkCount, isWhilte);
	}
	
	/**
	 * The cursor is closed as soon as onCursorLoaded returns, so the listener must read it
	 * synchronously and must not keep it.
	 */
	public void queryAll(CursorListener listener) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			cursor = db.query(ApLinkKeys.TABLE_NAME, null, null, null, null, null, null);
			
			listener.onCursorLoaded(cursor);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
			closeDatabase(db);
	    }
	}	

	/**
	 * Decrements even for a null db, so every openDatabase call is balanced. The connection is
	 * closed only when no other caller still holds it.
	 */
	private void closeDatabase(SQLiteDatabase db) {
		synchronized (lock) {
			openCount--;
			if(db != null && db.isOpen() && openCount == 0) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The count is taken before opening. The helper's getWritableDatabase is itself synchronized
	 * and may return null; callers still pass that result to closeDatabase.
	 */
	private SQLiteDatabase openDatabase() {
		synchronized(lock) {

			openCount++;
		}
		return dbHelper.getWritableDatabase();
	}
	
}
