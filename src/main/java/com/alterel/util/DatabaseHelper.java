/*
 * Wraps one SQLite database and runs raw queries through QueryStatement objects, which read the
 * enclosing helper's database field directly. Calls go in this order: open, createStatement,
 * optional bindString calls, execute, then moveNext with getInt or getString for each row, and
 * closeCursor at the end. Query errors other than corruption are delayed 500 ms and rethrown
 * wrapped in RuntimeException, while corruption is rethrown unchanged. Closing the helper nulls
 * the database, and after that execute on any statement returns -1.
 */
package com.alterel.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper {
	private boolean opened = false;
	private SQLiteDatabase database = null;
	private String dbPath = null;
	
	/**
	 * Returns the part after the last separator, e.g. "/data/app.db" gives "app.db"; empty or null
	 * input gives "".
	 */
	private String getFileName(String fileName) {
		if(TextUtils.isEmpty(fileName)) {
			return "";
		}
		int separatorIdx = fileName.lastIndexOf(File.separatorChar);
		if(separatorIdx < 0) {
			return fileName;
		}
		return fileName.substring(separatorIdx+1);
	}
	
	/**
	 * Returns 0 when opened or already open, and in that case a second path is ignored. Returns -2
	 * for an empty path and -1 when DatabaseOpener throws, which leaves the helper closed.
	 */
	public int open(String path) {
		if(TextUtils.isEmpty(path)) {
			return -2;
		}
		if(opened) {
			return 0;
		}
		int result = 0;
		try {			
			database = DatabaseOpener.openDatabase(path);
			dbPath = path;
		}
		catch(Exception e) {
			ErrorReporter.report(e);
			result = -1;
		}
		if(result == 0) {
			opened = true;
		}
		return result;
	}
	
	/**
	 * Returns null until open has succeeded.
	 */
	public QueryStatement createStatement(String sql) {
		if(database == null) {
			return null;
		}
		return new QueryStatement(sql);
	}
	
	/**
	 * Closes the database and then deletes its file; any failure is swallowed.
	 */
	private void closeAndDelete() {
		if(TextUtils.isEmpty(dbPath)) {
			return;
		}
		try {
			// close() clears dbPath, so keep it for the delete
			String path = dbPath;
			close();
			File file = new File(path);
			file.delete();
		}
		catch(Exception e) {
		}
	}
	
	public void close() {
		if(!opened) {
			return;
		}
		if(database != null) {
			database.close();
		}
		dbPath = null;
		database = null;
		opened = false;
	}
	
	public class QueryStatement {
		public static final int STATE_EMPTY = 0;
		public static final int STATE_ROW = 1;
		
		
		private String sql = null;
		private Cursor cursor = null;
		private boolean released = false;
		/**
		 * Maps argument index to string value, and is kept across execute calls until
		 * clearBindings.
		 */
		private Map boundArgs = new HashMap();
		
		public QueryStatement(String sql) {
			this.sql = sql;
		}
		
		private void releaseAll() {
			try {
				released = true;
				closeCursor();
				closeAndDelete();
			}
			catch(Exception e) {
			}
		}
		
		@Deprecated
		public void unsupportedBind1(int i) {
			throw new RuntimeException("@Deprecated function.");
		}

		/**
		 * Besides closing the cursor this clears sql, so afterwards execute returns -1 and
		 * bindString throws.
		 */
		public void closeCursor() {
			Cursor oldCursor = cursor;
			cursor = null;
			if(oldCursor != null) {
				oldCursor.close();
			}
			sql = null;
		}
		
		/**
		 * Returns -1 with no cursor, STATE_ROW when moved onto a row, and STATE_EMPTY once past
		 * the last row.
		 */
		public int moveNext() {
			if(cursor == null) {
				return -1;
			}
			boolean success = false;
			try {
				success = cursor.moveToNext();
			} 
			catch (SQLiteDatabaseCorruptException e) {
				throw e;
			}
			catch(Exception e) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e1) {
				}
				throw new RuntimeException(e);
			}
			if(!success) {
				return STATE_EMPTY;
			}
			boolean isAfterLast = false;
			try {
				isAfterLast = cursor.isAfterLast();
			}
			catch(Exception e) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e1) {
				}
				throw new RuntimeException(e);
			}
			if(isAfterLast) {
				return STATE_EMPTY;
			}
			
			return STATE_ROW;
		}
		
		/**
		 * Unlike closeCursor this keeps sql, so the statement can run again.
		 */
		public int resetCursor() {
			Cursor oldCursor = cursor;
			cursor = null;
			if(oldCursor != null) {
				oldCursor.close();
			}
			return 0;
		}
		
		/**
		 * Closes any earlier cursor, runs the query and moves to the first row. Returns -1 with no
		 * database or sql, STATE_EMPTY for no rows or a null cursor, and otherwise STATE_ROW.
		 */
		public int execute() {
			if(database == null || sql == null) {
				return -1;
			}
			resetCursor();
			if(boundArgs.isEmpty()) {
				try {
					cursor = database.rawQuery(sql, null);
				}
				catch (SQLiteDatabaseCorruptException e) {
					throw e;
				}
				catch(Exception e) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e1) {
					}
					throw new RuntimeException(e);
				}
			} 
			else {
				List<Map.Entry> entries = new ArrayList<Map.Entry>();
				entries.addAll(boundArgs.entrySet());
				Collections.sort(entries, new Comparator() {
					public int compare(Object obj0, Object obj1) {
						return compareEntries((Map.Entry)obj0, (Map.Entry)obj1);
					}
					
					public int compareEntries(Map.Entry entry0, Map.Entry entry1) {
						return (Integer)entry0.getKey() - (Integer)entry1.getKey();
					}
				});
				// the max binded index
				Map.Entry lastEntry = entries.get(entries.size()-1);
				// The array is as long as the highest bound index and is filled by 1-based
				// position with nulls for gaps, e.g. bindings {1:"a", 3:"c"} give ["a", null,
				// "c"].
				String[] binds = new String[(Integer)lastEntry.getKey()];

				int k = 0;
				for(int i = 0; i < binds.length; i++) {
					Map.Entry entry = null;
					if(k < entries.size()) {
						entry = entries.get(k);
					}
					binds[i] = null;
					// Entries are sorted, so k only advances when the next entry's index matches
					// this slot.
					if(entry != null && (Integer)entry.getKey() == i + 1) {
						binds[i] = (String)entry.getValue();
						k++;
					}
				}
				
				try {
					cursor = database.rawQuery(sql, binds);
				} 
				catch (SQLiteDatabaseCorruptException e) {
					throw e;
				}
				catch(Exception e) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e1) {
					}
					throw new RuntimeException(e);
				}
			}
			
			if(cursor == null) {
				return STATE_EMPTY;
			}
			boolean success = false;
			try {
				success = cursor.moveToFirst();
			} 
			catch (SQLiteDatabaseCorruptException e) {
				throw e;
			}
			catch(Exception e) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e1) {
				}
				throw new RuntimeException(e);
			}
			if(!success) {
				return STATE_EMPTY;
			}
			boolean isAfterLast = false;
			try {
				isAfterLast = cursor.isAfterLast();
			} catch(Exception e) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e1) {
				}
				throw new RuntimeException(e);
			}
			if(isAfterLast) {
				return STATE_EMPTY;
			}
			return STATE_ROW;
		}

		@Deprecated
		public void unsupportedBindLong(int i, long v) {
			throw new RuntimeException("@Deprecated function.");
		}
		
		@Deprecated
		public void unsupportedBindDouble(int i, double v) {
			throw new RuntimeException("@Deprecated function.");
		}

		public void bindString(int i, String v) {
			// Binding after closeCursor fails here, and the message carries whether releaseAll
			// ran.
			if(sql == null) {
				throw new NullPointerException("BadDatebase: "+released);
			}
			boundArgs.put(i, v);
		}

		/**
		 * Reads column i of the current row, and throws when execute has not produced a cursor,
		 * unlike getString, which returns null.
		 */
		public int getInt(int i) {
			if(cursor == null) {
				throw new NullPointerException("kcm null stmt.");
			}
			try {
				return cursor.getInt(i);
			} 
			catch(Exception e) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e1) {
				}
				throw new RuntimeException(e);
			}
		}

		@Deprecated
		public void unsupportedBindBlob(int i, byte[] v) {
			throw new RuntimeException("@Deprecated function.");
		}

		public void clearBindings() {
			boundArgs.clear();
		}

		public String getString(int i) {
			if(cursor == null) {
				return null;
			}
			try {
				return cursor.getString(i);
			} 
			catch(Exception e) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e1) {
				}
				throw new RuntimeException(e);
			}
		}
		
	}
}
