/*
 * Keeps a whitelist mark for each package in an SQLite table (by default "task_white_list") and
 * puts a memory cache in front of it. The cache is created lazily. Single-mark reads come from the
 * cache, which loadAllTaskWhiteList fills from the table. Writes update the cache first, then
 * either hit the database at once or, in async mode, are queued on a TaskWhiteListDAOHelper that
 * later runs the same upsert. On upgrades from version 117 or earlier, whitelisted rows from two
 * older tables are copied into the current table.
 */
package com.alterel.boost.powerengine.depsdefaultimpl.whitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.boost.powerengine.depsdefaultimpl.dao.BaseDAO;
import com.alterel.utilext.IOUtils;
import com.alterel.utilext.WrapperDatabase;

import java.util.ArrayList;
import java.util.List;

public class TaskWhiteListDAO extends BaseDAO<TaskWhiteListMetaData> {
	private static final boolean DEBUG = false;
	private static final String TAG = "白名单Dao";
	private String tableName = null;
	private String mstrUri = null;

	/**
	 * When true, insertOrUpdateMetaData queues writes on mtwlDbheper instead of writing them; it
	 * is switched by setAsyncTaskWhiteListDb.
	 */
	boolean mUsetwlDbheper = false;
	/**
	 * Queue owned by this DAO; each item it runs calls back into insertOrUpdateMetaDataToDB on
	 * this instance.
	 */
	TaskWhiteListDAOHelper mtwlDbheper = new TaskWhiteListDAOHelper();

    // 懒加载的内存缓存
    private WhiteListMemoryCache.IWhiteListStorage mWhiteListStorage = null;
	
	protected TaskWhiteListDAO(String tablename, Context context) {
		super(context, tablename);
		this.tableName = tablename; 
		
	}
	
	public TaskWhiteListDAO(Context context) {
		this("task_white_list", context);
	}
	public void setUriString(String uriString) {
		mstrUri = uriString;
	}


	/**
	 * Every table access outside the upgrade path goes through here and passes mstrUri, which
	 * stays null until setUriString is called.
	 */
	private WrapperDatabase getDatabase() {
		return super.getDatabase(mstrUri);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TaskWhiteListMetaData.getCreateSql(tableName));
	}

	@Override
	public void onUpdate(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The create SQL runs first so the target table exists before migrated rows are written
		// into it.
		onCreate(database);
		//117 及以前的版本，把老的表格的信息迁移到新的表格中
		if(oldVersion <= 117) {
			System.out.println("oldVersion:"+oldVersion);
			System.out.println("升级旧的的用户表到新的表格...");
			udpateFromPrevriousVersion(database);
		}
	}

	/**
	 * Copies rows from "hidden_process" whose checked is 0, then rows from "TaskWhiteList" whose
	 * checked is 11002, each with a mark built by MarkHelper. Writes use the SQLiteDatabase
	 * overload because this runs inside the upgrade callback. Any exception, such as querying a
	 * table that does not exist, stops the rest of the copy, including the second table if the
	 * first one failed.
	 */
	private void udpateFromPrevriousVersion(SQLiteDatabase database) {
		Cursor cursor = null;
		try {
			cursor = database.query("hidden_process", new String[]{             
					"title", 
					"process_name",
					"checked"
			}, null,null, null, null, null);       
			int columIndex_pkgname = cursor.getColumnIndex("process_name");
			int columIndex_title = cursor.getColumnIndex("title");
			int columIndex_mark = cursor.getColumnIndex("checked");
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				String pkgname = cursor.getString(columIndex_pkgname);
				String title = cursor.getString(columIndex_title);
				int mark = cursor.getInt(columIndex_mark);
				//旧表中 checked 为 0 时才是白名单
				if(mark == 0) {
					insertOrUpdateMetaData(database, pkgname, title, TaskWhiteListMetaData.MarkHelper.setUserChecked(0, false));
				}
			}
			// The cursor variable is reused for the second query, so the first cursor must be
			// closed here; the finally block only sees the last one.
			if(cursor != null) {
				cursor.close();
			}
			cursor = database.query("TaskWhiteList", new String[]{             
					"title", 
					"process_name",
					"checked"
			}, null,null, null, null, null);       
			columIndex_pkgname = cursor.getColumnIndex("process_name");
			columIndex_title = cursor.getColumnIndex("title");
			columIndex_mark = cursor.getColumnIndex("checked");
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				String pkgname = cursor.getString(columIndex_pkgname);
				String title = cursor.getString(columIndex_title);
				int mark = cursor.getInt(columIndex_mark);
				//旧表中 11002 标识白名单
				if(mark == 11002) {
					insertOrUpdateMetaData(database, pkgname, title, TaskWhiteListMetaData.MarkHelper.addToWhiteListByUser(0));
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("粗错了");
		}finally{
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * The three base-class lookups always throw; reads go through getAll or the memory cache
	 * instead.
	 */
	@Deprecated
	@Override
	protected TaskWhiteListMetaData findByCursor(Cursor cursor) {
		throw new UnsupportedOperationException("不支持该操作");
	}

	@Deprecated
	@Override
	protected List<TaskWhiteListMetaData> findAll(String selection, String sortOrder, String... selectionArgs) {
		throw new UnsupportedOperationException("不支持该操作");
	}

	@Deprecated
	@Override
	protected List<TaskWhiteListMetaData> findListByCursor(Cursor cursor) {
		throw new UnsupportedOperationException("不支持该操作");
	}

	/**
	 * Builds one entity per row. The list is created before the query, so on failure the caller
	 * gets the rows read so far (possibly none) rather than null.
	 */
	protected List<TaskWhiteListMetaData> getAll() {
		Cursor cursor = null;
		List<TaskWhiteListMetaData> userlist = null;
		try {
			userlist = new ArrayList<TaskWhiteListMetaData>();
			cursor = getDatabase().query(tableName, TaskWhiteListMetaData.COLUMS, null,null, null, null, null);       
			int columIndex_id = cursor.getColumnIndex("id");
			int columIndex_pkgname = cursor.getColumnIndex("process_name");
			int columIndex_title = cursor.getColumnIndex("title");
			int columIndex_mark = cursor.getColumnIndex("checked");
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				int _id = cursor.getInt(columIndex_id);
				String pkgname = cursor.getString(columIndex_pkgname);
				String title = cursor.getString(columIndex_title);
				int mark = cursor.getInt(columIndex_mark);
				TaskWhiteListMetaData entity = new TaskWhiteListMetaData();
				entity._id = _id;
				entity.pkgname = pkgname;
				entity.title = title;
				entity.mark = mark;
				userlist.add(entity);
			}
		} 
		catch (Exception e) {
			reportException(e);
		}finally{
			IOUtils.closeSilently(cursor);
		}
		return userlist;
	}

    /**
     * Copies every row into the memory cache. An empty table leaves the cache unchanged, and any
     * exception is swallowed, keeping whatever was cached before the failure.
     */
    public void loadAllTaskWhiteList() {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(
                    tableName,
                    new String[]{"process_name",
                            "title",
                            "checked"}, null, null, null, null,
                    null);
            // The do-while below reads a row before moving, so it needs at least one row to be
            // present.
            if (null == cursor || cursor.getCount() <= 0) {
                return ;
            }
            WhiteListEntry entry = null;
            cursor.moveToFirst();
            do {
                entry = new WhiteListEntry();
                entry.processName = cursor.getString(cursor.getColumnIndex("process_name"));
                entry.title = cursor.getString(cursor.getColumnIndex("title"));
                entry.mark = cursor.getInt(cursor.getColumnIndex("checked"));
                getMemoryCache().put(entry.processName,
                                    entry.title,
                                    entry.mark);
            } while (cursor.moveToNext());
        }catch (Exception e) {
        } finally {
            IOUtils.closeSilently(cursor);
        }
    }
	/**
	 * 根据 pkgName 查找对应的 mark，看是否是白名单标记.
	 * @param pkgName
	 * @return see {@link TaskWhiteListMetaData.MarkHelper}
	 */
	public int queryMarkByName(String pkgName) {
		// 从内存缓存中查询
		TaskWhiteListMetaData data = getMemoryCache().get(pkgName);
		// A package missing from the cache yields 0. This method never reads the table, so it
		// relies on the cache already holding the entry.
		return data != null ? data.mark : 0;
	}

	/**
	 * Holder for one row while it is copied into the cache.
	 */
	class WhiteListEntry {
		public String processName;
		public String title;
		public int mark;
	}

	/**
	 * The cache is updated first so readers see the new mark at once, even when the database write
	 * is only queued. In async mode this returns true without knowing whether the later write
	 * succeeds. Otherwise the helper's doneWhenEmpty is invoked before the direct write.
	 */
	public boolean insertOrUpdateMetaData(String pkgname, String title, int mark) {
        //put stub for read..
        getMemoryCache().putOrUpdate(pkgname, title, mark);

		if (mUsetwlDbheper) {
			PendingInsertItem pItem;
			pItem = new PendingInsertItem(pkgname, title, mark);
			mtwlDbheper.addItem(pItem);
            return true;
		} else {
			mtwlDbheper.doneWhenEmpty();
		}
		return insertOrUpdateMetaDataToDB(pkgname, title, mark);
	}

    /**
     * Same upsert as insertOrUpdateMetaDataToDB, but on the given database handle and without
     * touching the cache. It is used during the schema upgrade.
     */
    private boolean insertOrUpdateMetaData(SQLiteDatabase database, String pkgname, String title, int mark) {
        boolean isSuccess = false;
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, TaskWhiteListMetaData.COLUMS, "process_name=?", 
                    new String[] { pkgname },null, null, "id DESC");
            // For an existing package only the checked column changes, and the stored title is
            // kept. The update applies to every row with that process name.
            if(cursor!=null && cursor.getCount() !=0 ) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("checked", mark);
                int res = database.update(tableName, contentValues, "process_name=?", new String[] { "" + pkgname });
                if (res > 0) {
                    isSuccess = true;
                } 
            }else{
                ContentValues values = TaskWhiteListMetaData.toContentValues(pkgname,title,mark);
                long res = database.insert(tableName, null, values);
                // SQLiteDatabase.insert returns -1 when the row could not be inserted.
                if (-1L != res) {
                    isSuccess = true;
                } 
            }
        }catch (Exception e) {
            reportException(e);
        }finally{
            IOUtils.closeSilently(cursor);
        }
        return isSuccess;
    }

	/**
	 * Carries one pending write to the helper. value holds a readable "name, title, mark" string,
	 * e.g. "com.x, X, 3".
	 */
	class PendingInsertItem extends AsynTaskBase.TaskItem {
		String processName;
		String title;
		int mark;

		PendingInsertItem(String pkgname, String title, int mark) {
			this.processName= pkgname;
			this.title = title;
			this.mark = mark;
			this.value = processName + ", " +title + ", " + mark;

		}
	}

	/**
	 * The upsert on the URI database. It is called directly in sync mode or from
	 * TaskWhiteListDAOHelper.runTask in async mode, and returns false on an exception or when the
	 * update touched no rows.
	 */
	boolean insertOrUpdateMetaDataToDB(String pkgname, String title, int mark) {
		boolean isSuccess = false;
		Cursor cursor = null;
		try {
			WrapperDatabase database = getDatabase();
			cursor = database.query(tableName, TaskWhiteListMetaData.COLUMS, "process_name=?", 
					new String[] { pkgname },null, null, "id DESC");
			if(cursor!=null && cursor.getCount() !=0 ) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("checked", mark);
				int res = database.update(tableName, contentValues, "process_name=?", new String[] { "" + pkgname });
				if (res > 0) {
					isSuccess = true;
				} 
			}else{
				ContentValues values = TaskWhiteListMetaData.toContentValues(pkgname,title,mark);
				long res = database.insert(tableName, null, values);
				if (-1L != res) {
					isSuccess = true;
				} 
			}
		}catch (Exception e) {
			reportException(e);
		}finally{
			IOUtils.closeSilently(cursor);
		}
		return isSuccess;
	}

	/**
	 * 获得白名单列表
	 * @return
	 */
	public List<TaskWhiteListMetaData> getTaskWhiteList(){
		// Filters table rows with MarkHelper.isInWhiteList. It reads the table, not the cache, so
		// async writes that have not run yet are absent.
		List<TaskWhiteListMetaData> allList = getAll();
		List<TaskWhiteListMetaData> whiteList = new ArrayList<TaskWhiteListMetaData>();
		
		for(TaskWhiteListMetaData e : allList) {
			if (TaskWhiteListMetaData.MarkHelper.isInWhiteList(e.mark)) {
				whiteList.add(e);
			}
		}

		return whiteList;
	}
	
	/**
	 * 获得白名单列表中的数目
	 * @return
	 */
	public int getTaskWhiteListCount(){
		// Builds the full filtered list just to count it.
		return getTaskWhiteList().size();
	}
	
	/**
	 * The cache entry is dropped before the delete, so it is gone even if the delete fails or
	 * matches nothing. The method returns true only when at least one row was deleted.
	 */
	public boolean deleteTaskWhiteListItem(String pkgName){
		// 同时删除缓存
		getMemoryCache().remove(pkgName);

		boolean isSuccess = false;
		try {
			int res = getDatabase().delete(tableName, "process_name=?", new String[] { pkgName });
			if (res > 0) isSuccess = true;
		}catch (Exception e) {
			reportException(e);
		}
		return isSuccess;
	}

	/**
	 * Only affects later insertOrUpdateMetaData calls; items already queued still run.
	 */
	public void setAsyncTaskWhiteListDb(boolean async) {
		mUsetwlDbheper = async;
	}
	
	public void reportException(Exception e) {
		e.printStackTrace();
	}


    /**
     * Created on first use and bound to this DAO, then reused for every later cache call.
     */
    private WhiteListMemoryCache.IWhiteListStorage getMemoryCache() {
        if (mWhiteListStorage
                == null) {
            mWhiteListStorage = WhiteListMemoryCache
                    .newInstance(this);
        }
        return mWhiteListStorage;
    }


    /**
     * Runs queued items; null items and items that are not PendingInsertItem are ignored.
     */
    public class TaskWhiteListDAOHelper extends AsynTaskBase {
		@Override
		public void runTask(AsynTaskBase.TaskItem pendingItem) {
			if (pendingItem == null)
				return;

			if (pendingItem instanceof PendingInsertItem) {
				PendingInsertItem item = (PendingInsertItem)pendingItem;
				insertOrUpdateMetaDataToDB(item.processName, item.title, item.mark);
			}

		}
	}
}
