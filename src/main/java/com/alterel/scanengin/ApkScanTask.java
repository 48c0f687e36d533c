/*
 * Scans every mounted storage root for APK files and reports each one to the scan listener as it
 * is parsed, then reports both sorted lists at the end. startScan runs runScan on the calling
 * thread: it loads path records from the local database, starts a ScanWorker, and walks all roots
 * in parallel. Each found file is pushed onto the worker's stack, parsed on a small pool and
 * passed back to addFile, which sorts it into a list, sets its checked state and emits ITEM_FOUND.
 * The lists and path caches are shared across these threads; addFile and addToResult lock this
 * object, and folder grouping and duplicate detection each have their own lock.
 */
package com.alterel.scanengin;

import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.text.TextUtils;

import com.alterel.backup.BackupFolderManager;
import com.alterel.cleancloud.CloudQuery;
import com.alterel.collection.set.SimpleHashSet;
import com.alterel.data.local.db.DbProvider;
import com.alterel.data.local.db.FileDbProvider;
import com.alterel.keniu.security.AppConfig;
import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.keniu.security.util.PathHelper;
import com.alterel.keniu.security.util.StringCodec;
import com.alterel.model.APKModel;
import com.alterel.model.FileItem;
import com.alterel.storage.StorageList;
import com.alterel.storage.StorageState;
import com.alterel.util.DbHandle;
import com.alterel.util.IPathScanCallback;
import com.alterel.util.IProgressCtrl;
import com.alterel.util.MiscUtils;
import com.alterel.util.PathScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ApkScanTask extends ScanTaskBase.Stub implements ResultSink, PathFilter {
	
	// event codes passed to the scan listener
	public static final int STATUS_NO_SCAN_PATHS = 1;
	/**
	 * Sent by runScan, with both list sizes as arguments, when neither list received a model.
	 */
	@Deprecated
	public static final int STATUS_NO_RESULTS = 2;
	public static final int STATUS_COMPLETE = 3;
	public static final int PROGRESS_FILE = 4;
	public static final int ITEM_FOUND = 5;
	public static final int PROGRESS_START = 7;
	/**
	 * Same code that startScan always emits from its finally block; the first argument there is 1
	 * when the control's status is 2.
	 */
	public static final int STATUS_ABORTED = -1;

	/**
	 * Split evenly across roots in scanDirectory with integer division, e.g. 3 roots give 2000
	 * each.
	 */
	private static final int TIME_BUDGET_MS = 6000;
	
	/**
	 * Models whose isInstalledByApkName is true; recreated on every runScan.
	 */
	private List installedList = null;
	/**
	 * All other models, including broken placeholders built in addFile for files that failed to
	 * parse.
	 */
	private List uninstalledList = null;
	private ScanWorker scanWorker = null;
	private ScanControl scanControl = null;
	private boolean useLegacyScan = false;
	/**
	 * Paths already reported with ITEM_FOUND, compared case-sensitively, so a model is reported at
	 * most once even when folder grouping tries again.
	 */
	private List displayedPaths = new ArrayList();
	private String rootPath;
	/**
	 * When true, display-type 0 models are held back per parent folder by handleFolderGroup.
	 */
	private boolean dedupeFolders = false;
	/**
	 * Width of the window, in milliseconds either side of now, in which applyDefaultCheck treats a
	 * type 4 model as recent.
	 */
	private long recentThresholdMs;
	private boolean showAll = false;
	/**
	 * Passed as the type of the root request built for each storage root.
	 */
	private int maxDepth = 4;
	/**
	 * When set, backup folders are filtered both before enqueueing and again in addFile.
	 */
	private boolean skipUserFolders = false;
	private SimpleHashSet installedCache = new SimpleHashSet();
	private SimpleHashSet uninstalledCache = new SimpleHashSet();
	// apk groups keyed by parent folder
	private Object folderLock = new Object();
	/**
	 * Holds only the first model seen in a folder; the entry is removed once a second model
	 * arrives there.
	 */
	private Map folderGroups;
	// parent folders already marked as user folders
	private Set userFolderSet = null;
	private Set nonUserFolderSet = null;
	// lower-cased paths already passed to addFile
	private Map checkedPaths;

	private CloudQuery cloudDb = null;

	private Object duplicateLock = new Object();
	private Set seenModels = null;

	/**
	 * Replaced only when the database query returns at least one record, so an empty query keeps
	 * the previous records.
	 */
	private ArrayList scanPaths = new ArrayList();
	private ScanTaskBase progressListener = null;
	/**
	 * Reset at the start of scanAllRoots and bumped once per type 4 file the path scanner reports.
	 */
	private AtomicLong foundCount = new AtomicLong();
	private ArrayList scanDirs = null;

	/**
	 * Decides the checked state per display type. Backups and display type 1 are checked exactly
	 * when isDuplicate matches them. Type 0 goes through folder grouping (if enabled) and then
	 * applyDefaultCheck. Type 5 is checked only as a duplicate and never gets the default, since a
	 * non-duplicate ends up unchecked. Type 9 never gets the default. Any other type keeps its own
	 * state and gets the default only when already checked.
	 */
	private void classifyModel(APKModel model) {
		boolean applyDefault = true;
		if (!model.isBackup() && model.getDisplayType() != 1) {
			if (model.getDisplayType() == 0) {
				if (dedupeFolders) {
					handleFolderGroup(model);
				}
				applyDefaultCheck(model);
				return;
			}
			if (model.getDisplayType() == 5) {
				if (isDuplicate(model)) {
					model.setChecked(true);
					applyDefault = false;
				} else {
					model.setChecked(false);
				}
			}
			if (model.getDisplayType() == 9) {
				applyDefault = false;
			}
			if (model.isChecked() && applyDefault) {
				applyDefaultCheck(model);
			}
			return;
		}
		if (isDuplicate(model)) {
			model.setChecked(true);
		} else {
			model.setChecked(false);
		}
	}

	/**
	 * Type other than 4: checked unless install status is 2. Type 4 older than the recent window:
	 * checked. Recent and in a skipped top folder (display type not 9): checked. Recent and
	 * outside the user filter folder: unchecked and flagged as a new download; otherwise the state
	 * is left untouched.
	 */
	private void applyDefaultCheck(APKModel model) {
		if (model == null) {
			return;
		}
		
		if (model.getType() != 4) {
			if (2 == model.getApkInstallStatus()) {
				model.setChecked(false);
			} else {
				model.setChecked(true);
			}
			return;
		}
		
		// abs also counts timestamps in the future as recent; e.g. a 24 h window and a file saved
		// 2 h ago gives 7,200,000 ms, which is within it.
		boolean isRecent = (Math.abs(System.currentTimeMillis() - model.getModifyTime()) <= recentThresholdMs);
		if (!isRecent) {
			model.setChecked(true);
		} else if (model.getDisplayType() != 9 && isInSkippedFolder(model.getPath())) {
			model.setChecked(true);
		} else if (!model.IsInUserFilterFolder()) {
			model.setChecked(false);
			model.setIsUninstalledNewDL(true);
		}
	}

	/**
	 * Strips a matching root and the separator after it, e.g. root /storage/emulated/0 and
	 * /storage/emulated/0/Download/a.apk give Download/a.apk. Returns "" when no root matches or
	 * the path equals a root; if several roots match, the last one in the list wins. scanDirs must
	 * already be set by runScan.
	 */
	private String relativePath(String path) {
		String res = "";
		Iterator it = scanDirs.iterator();
		while (it.hasNext()) {
			String root = MiscUtils.normalizePath((String) it.next());
			if (path.length() > root.length() && path.startsWith(root)) {
				res = path.substring(root.length() + 1, path.length());
			}
		}
		return res;
	}

	/**
	 * Uses the same monitor as addFile, so the call from addFile re-enters without blocking;
	 * handleFolderGroup may also call it for a model it held back earlier.
	 */
	private synchronized void addToResult(APKModel model) {
		if (!model.isDisplay()) {
			return;
		}
		if (!displayedPaths.isEmpty()) {
			Iterator it = displayedPaths.iterator();
			while (it.hasNext()) {
				if (((String) it.next()).equals(model.getPath())) {
					return;
				}
			}
		}
		ScanListener listener = scanListener;
		if (listener != null) {
			listener.onEvent(ITEM_FOUND, 0, 0, model);
		}
		displayedPaths.add(model.getPath());
	}

	/**
	 * Order matters: the worker must be running before scanAllRoots enqueues files, and the folder
	 * groups are flushed only after the worker has finished all parses.
	 */
	private void runScan() {
		ScanListener listener = scanListener;
		if (listener != null) {
			listener.onEvent(PROGRESS_START, 0, 0, null);
		}
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		scanDirs = new StorageList().getMountedPaths();
		ArrayList rootDirs = scanDirs;
		// Without a primary storage path or any mounted root, only STATUS_NO_SCAN_PATHS is sent
		// and no worker is started.
		if (TextUtils.isEmpty(rootPath) || rootDirs == null || rootDirs.isEmpty()) {
			listener = scanListener;
			if (listener != null) {
				listener.onEvent(STATUS_NO_SCAN_PATHS, 0, 0, null);
			}
			return;
		}
		loadScanPaths();
		installedList = new ArrayList();
		uninstalledList = new ArrayList();
		scanWorker = new ScanWorker(this);
		scanWorker.start();
		scanAllRoots();
		installedCache.clear();
		uninstalledCache.clear();
		// The worker drains its stack before it checks the stop flag and waits for its pool to
		// finish, so after join every addFile call has returned unless the scan was stopped.
		scanWorker.stopWorker();
		try {
			scanWorker.join();
		} catch (InterruptedException e) {
		}
		flushFolderGroups();
		closeCloudDb();
		if (installedList.size() + uninstalledList.size() <= 0) {
			listener = scanListener;
			if (listener != null) {
				listener.onEvent(STATUS_NO_RESULTS, installedList.size(), uninstalledList.size(), null);
			}
			return;
		}
		try {
			// Makes Collections.sort use the legacy merge sort instead of TimSort, which can throw
			// on a comparison method that breaks its contract; any exception is logged and the
			// lists are reported as they stand.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			if (installedList != null && installedList.size() > 0) {
				Collections.sort(installedList);
			}
			if (uninstalledList != null && uninstalledList.size() > 0) {
				Collections.sort(uninstalledList);
			}
		} catch (Exception e2) {
			MiscUtils.logException(e2);
		}
		ScanResult2 result = new ScanResult2();
		result.apkList = installedList;
		result.sysList = uninstalledList;
		listener = scanListener;
		if (listener != null) {
			listener.onEvent(STATUS_COMPLETE, 0, 0, result);
		}
	}

	@Override
	public synchronized boolean addFile(File file, APKModel model) {
		if (file == null) {
			return false;
		}
		String path = file.getAbsolutePath();
		if (!TextUtils.isEmpty(path)) {
			if (checkedPaths == null) {
				checkedPaths = new HashMap();
			}
			Boolean seen = (Boolean) checkedPaths.get(path.toLowerCase());
			if (seen != null && seen.booleanValue()) {
				return false;
			}
			checkedPaths.put(path.toLowerCase(), Boolean.valueOf(true));
		}
		boolean flag_is_white_folder = false;
		// A backup path is dropped unless showAll is set, in which case the model is kept, marked
		// as a backup and given display type 1.
		if (skipUserFolders && model != null && BackupFolderManager.getInstance().isBackupPath(path)) {
			if (!showAll) {
				return false;
			}
			flag_is_white_folder = true;
		}
		if (model == null) {
			APKModel brokenModel = new APKModel();
			brokenModel.setType(4);
			brokenModel.setBroken(true);
			brokenModel.setInstalledByApkName(false);
			// Title is the name up to the last dot, e.g. game.v2.apk gives game.v2.
			brokenModel.setTitle(file.getName().substring(0, file.getName().lastIndexOf(".")));
			brokenModel.setFileName(file.getName());
			brokenModel.setModifyTime(file.lastModified());
			brokenModel.setPath(file.getAbsolutePath());
			brokenModel.setSize(file.length());
			brokenModel.setIsBackup(flag_is_white_folder);
			uninstalledList.add(brokenModel);
			model = brokenModel;
		} else {
			if (flag_is_white_folder) {
				model.setDisplayType(1);
			}
			model.setIsBackup(flag_is_white_folder);
			if (model.isInstalledByApkName()) {
				installedList.add(model);
			} else {
				uninstalledList.add(model);
			}
		}
		classifyModel(model);
		addToResult(model);
		return true;
	}

	/**
	 * Holds back the first APK found in a folder. When a second one arrives in a folder below a
	 * root's top level, the folder becomes a user folder: the held model is released with display
	 * set to showAll, and later arrivals there are shown only when showAll is set. In a user
	 * folder a model is checked exactly when isDuplicate matches it.
	 */
	private void handleFolderGroup(APKModel model) {
		String path = MiscUtils.normalizePath(model.getPath());
		synchronized (folderLock) {
			// lazily create the map and sets
			if (folderGroups == null) {
				folderGroups = new HashMap();
			}
			if (userFolderSet == null) {
				userFolderSet = new SimpleHashSet();
			}
			if (nonUserFolderSet == null) {
				nonUserFolderSet = new SimpleHashSet();
			}
			// Parent is everything before the last separator, e.g. /sd/apps/x.apk gives /sd/apps.
			String parent = path.substring(0, path.lastIndexOf(File.separatorChar));
			if (userFolderSet.contains(parent)) { // group marked as user folder
				if (!isDuplicate(model)) {
					model.setChecked(false);
				} else {
					model.setChecked(true);
					model.SetCurrentApkIsInUserFolder();
				}
				model.setIsDisplay(showAll);
				return;
			}
			APKModel existing = (APKModel) folderGroups.get(parent);
			if (existing == null) {
				// first apk seen in this folder
				folderGroups.put(parent, model);
				// A file directly under a root has no separator in its relative path.
				if (relativePath(model.getPath()).indexOf(File.separator) < 0 && isDuplicate(model)) {
					model.SetCurrentApkIsInUserFolder();
				}
				model.setIsDisplay(false);
			} else {
				// files directly under a scan root are not grouped
				if (classifyFolder(path, model)) {
					return;
				}

				folderGroups.remove(parent);
				userFolderSet.add(parent);
				
				// re-evaluate both items
				if (isDuplicate(existing)) {
					existing.setChecked(true);
				} else {
					existing.setChecked(false);
				}
				
				if (isDuplicate(model)) {
					model.setChecked(true);
				} else {
					model.setChecked(false);
				}
				
				model.SetCurrentApkIsInUserFolder();
				existing.setIsDisplay(showAll);
				addToResult(existing);
			}
		}
	}

	private void loadScanPaths() {
		List fetched = queryScanPaths();
		if (fetched != null && !fetched.isEmpty()) {
			scanPaths.clear();
			scanPaths.addAll(fetched);
		}
	}

	/**
	 * Folders that never received a second APK still hold their single model; it is shown only
	 * when showAll is set or it ended up checked.
	 */
	private void flushFolderGroups() {
		if (!dedupeFolders) {
			return;
		}
		userFolderSet = null;
		nonUserFolderSet = null;
		if (folderGroups != null && !folderGroups.isEmpty()) {
			Iterator it = folderGroups.entrySet().iterator();
			while (it.hasNext()) {
				Entry entry = (Entry) it.next();
				if (entry == null) {
					continue;
				}
				APKModel apk = (APKModel) entry.getValue();
				if (apk != null && (showAll || apk.isChecked())) {
					apk.setIsDisplay(true);
					addToResult(apk);
				}
			}
		}
		folderGroups = null;
	}

	/**
	 * Looks only at the first folder below the root; false when the file sits directly in a root
	 * or matches no root.
	 */
	private boolean isInSkippedFolder(String path) {
		String rel = relativePath(path);
		if (TextUtils.isEmpty(rel)) {
			rel = "";
		}
		int seperator = rel.indexOf(File.separator);
		if (seperator < 0) {
			return false;
		}
		return isExcludedPath(rel.substring(0, seperator));
	}

	private void closeCloudDb() {
		if (cloudDb != null) {
			cloudDb.release();
			cloudDb = null;
		}
	}

	/**
	 * Reports whether a model with the same non-empty package and version, compared ignoring case,
	 * was seen with a priority value less than or equal to this one's. Every non-match is recorded
	 * for later calls. Example: com.x 1.0 at priority 2, then com.x 1.0 at priority 3 gives true;
	 * at priority 1 instead it gives false and is recorded. A model already recorded matches
	 * itself, so a repeat call for it returns true when its package and version are non-empty.
	 */
	private boolean isDuplicate(APKModel newApk) {
		synchronized (duplicateLock) {
			if (seenModels == null) {
				seenModels = new SimpleHashSet();
				seenModels.add(newApk);
				return false;
			}
			if (seenModels.size() <= 0) {
				seenModels.add(newApk);
				return false;
			}
			for (APKModel existing : (Set<APKModel>) seenModels) {
				String newPkg = newApk.getPackageName();
				String newVer = newApk.getVersion();
				String oldPkg = existing.getPackageName();
				String oldVer = existing.getVersion();
				if (!TextUtils.isEmpty(newPkg) && !TextUtils.isEmpty(oldPkg) && !TextUtils.isEmpty(newVer)
						&& !TextUtils.isEmpty(oldVer) && oldPkg.equalsIgnoreCase(newPkg)
						&& oldVer.equalsIgnoreCase(newVer)
						&& existing.getApkFoundPriority() <= newApk.getApkFoundPriority()) {
					return true;
				}
			}
			seenModels.add(newApk);
			return false;
		}
	}

	/**
	 * Returns an empty list when storage is not ready, the database cannot be opened, the table
	 * has no rows, or an IllegalArgumentException or SQLite-caused runtime error occurs; other
	 * runtime errors propagate. Rows with an empty path are skipped, and the stored path is
	 * decoded with StringCodec.
	 */
	private static List queryScanPaths() {
		ArrayList records = new ArrayList();
		String dbKey = PathHelper.getScanPathDbName();
		DbProvider provider = new FileDbProvider(dbKey);
		DbProvider db = null;
		DbHandle cursor = null;
		if (StorageState.isReady(false)) {
			cursor = provider.open();
			if (cursor != null) {
				db = provider;
			}
		}
		try {
			if (cursor == null) {
				return records;
			}
			try {
				String sql = (" SELECT type, path, level, flag FROM localpathlist").trim();
				DbHandle.QueryResult row = cursor.query(sql);
				// moveToFirst and moveToNext signal success with 1.
				if (row == null || 1 != row.moveToFirst()) {
					return records;
				}
				try {
					do {
						int type = row.getInt(0);
						String path = row.getString(1);
						int level = row.getInt(2);
						int flag = row.getInt(3);
						if (path != null && !TextUtils.isEmpty(path)) {
							ScanPathRecord entry = new ScanPathRecord(type, new String(StringCodec.decode(path)), level, flag);
							records.add(entry);
						}
					} while (1 == row.moveToNext());
				} catch (Exception e) {
					MiscUtils.logException(e);
				} finally {
					row.close();
				}
				return records;
			} catch (IllegalArgumentException e2) {
				MiscUtils.logException(e2);
				return records;
			} catch (RuntimeException e3) {
				Throwable cause = e3.getCause();
				if (cause == null) {
					throw e3;
				}
				// Compares canonical class names, so only a cause of exactly SQLiteException is
				// swallowed, not a subclass.
				if (!SQLiteException.class.getCanonicalName().equals(cause.getClass().getCanonicalName())) {
					throw e3;
				}
				cause.printStackTrace();
				return records;
			}
		} finally {
			// Only a handle that actually opened is closed.
			if (db != null) {
				db.close(cursor);
			}
		}
	}

	/**
	 * Returns true, and marks the model as in a user folder if it is a duplicate, when the path
	 * has no separator after being made relative to a root; otherwise the result depends on the
	 * path's top folder.
	 */
	private boolean classifyFolder(String parentPath, APKModel model) {
		String relative = relativePath(parentPath);
		if (!TextUtils.isEmpty(relative)) {
			parentPath = relative;
		}
		int seperator = parentPath.indexOf(File.separator);
		if (seperator < 0) {
			if (isDuplicate(model)) {
				model.SetCurrentApkIsInUserFolder();
			}
			return true;
		}
		return isExcludedPath(parentPath.substring(0, seperator));
	}

	private boolean isExcludedPath(String topFolder) {
		return false;
	}

	@Override
	public String getTaskName() {
		return "ApkScanTask";
	}

	/**
	 * useLegacyScan latches to true once storage reports ready. Each root gets its own thread, and
	 * the call blocks until all of them return.
	 */
	private void scanAllRoots() {
		if (!useLegacyScan) {
			useLegacyScan = StorageState.isReady(false);
		}
		foundCount.set(0L);
		final IPathScanCallback callback = new IPathScanCallback() {
			@Override
			public void onFile(String path, long size, int type, long mtime, long atime, long ctime, long inode) {
				if (type == 4) {
					foundCount.incrementAndGet();
					File file = new File(path);
					ScanListener listener = scanListener;
					if (listener != null) {
						listener.onEvent(PROGRESS_FILE, 0, 0, file.getParent());
					}
					scanWorker.enqueueFile(file);
				}
			}
		};
		ExecutorService executor = Executors.newFixedThreadPool(this.scanDirs.size());
		for (final String dir : (ArrayList<String>) this.scanDirs) {
			executor.submit(new Runnable() {
				@Override
				public void run() {
					// With more than one root, every root except the primary one loads only
					// flagged path records.
					boolean recursive = ApkScanTask.this.scanDirs.size() > 1 && !dir.equalsIgnoreCase(ApkScanTask.this.rootPath);
					scanDirectory(dir, 4, callback, recursive);
				}
			});
		}
		executor.shutdown();
		try {
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			MiscUtils.logException(e);
		}
	}

	@Override
	public boolean startScan(ScanControl scanControl) {
		this.scanControl = scanControl;
		try {
			if (this.progressListener != null) {
				this.progressListener.startScan(scanControl);
			}
			runScan();
		} finally {
			ScanWorker worker = this.scanWorker;
			if (worker != null && !worker.scanDb.isReleased()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ApkScanTask.this.scanWorker.scanDb.release();
					}
				}).start();
			}
			ScanListener listener = this.scanListener;
			if (listener != null) {
				listener.onEvent(-1, scanControl != null && 2 == scanControl.getStatus() ? 1 : 0, 0, null);
			}
		}
		return true;
	}

	/**
	 * Builds one request for the root plus one per path record and runs them in order of path,
	 * ignoring case. Since the set uses that ordering, a record whose path equals another's
	 * ignoring case is dropped and the first one added is kept. A stop request is honoured only
	 * between requests.
	 */
	private void scanDirectory(String dir, int extensionMask, IPathScanCallback callback, boolean recursive) {
		TreeSet scanRequests = new TreeSet(new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByPath((ScanRequest) lhs, (ScanRequest) rhs);
			}

			public int compareByPath(ScanRequest a, ScanRequest b) {
				return a.path.compareToIgnoreCase(b.path);
			}
		});
		IProgressCtrl progress = null;

		ScanRequest rootRequest = new ScanRequest();
		String prefix = PathHelper.appendSeparator(dir);
		rootRequest.path = prefix;
		rootRequest.type = maxDepth;
		rootRequest.searchPaths = new ArrayList();
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		rootRequest.searchPaths.add(prefix + new String(StringCodec.decode("")));
		// Integer division; runScan guarantees at least one root, so this never divides by zero.
		rootRequest.timeBudget = TIME_BUDGET_MS / scanDirs.size();
		scanRequests.add(rootRequest);

		for (ScanPathRecord record : (ArrayList<ScanPathRecord>) scanPaths) {
			// recursive here means a secondary root: unflagged records apply only to the primary
			// one.
			if (recursive && !record.isFlagged) {
				continue;
			}
			if (record.isSystem && extensionMask == 0) {
				continue;
			}
			String fullPath = prefix + record.path;
			ScanRequest req = new ScanRequest();
			req.path = fullPath;
			req.type = record.type;
			req.timeBudget = record.maxSize;
			req.depthLimit = record.depthLimit;
			req.fileLimit = record.fileLimit;
			scanRequests.add(req);
		}
		if (scanControl != null) {
			progress = new IProgressCtrl() {
				@Override
				public boolean isStop() {
					return false;
				}
			};
		}
		long[] usage = new long[2];
		for (ScanRequest req : (Set<ScanRequest>) scanRequests) {
			ScanControl control = scanControl;
			if (control != null && control.isStopped()) {
				break;
			}
			// The usage counters are reset so each request starts from zero.
			Arrays.fill(usage, 0L);
			PathScanner.scan(req.path, progress, req.type, req.depthLimit, req.fileLimit, req.searchPaths, new ArrayList(),
					extensionMask, callback, usage);
		}
	}

	@Override
	public boolean acceptPath(String path) {
		return true;
	}

	private class ScanRequest {
		public List searchPaths;
		String path;
		int type;
		int timeBudget;
		int depthLimit;
		int fileLimit;

		private ScanRequest() {
			this.path = null;
			this.type = 0;
			this.timeBudget = 0;
			this.depthLimit = 30;
			this.fileLimit = 15;
		}
	}

	/**
	 * Producer and consumer: root scanning threads push files onto a stack and this thread pops
	 * them, so the most recently found file is parsed first. Each parse runs on a pool of one or
	 * two threads and ends with addFile on the sink. Stopping happens through stopWorker or the
	 * ScanControl observer.
	 */
	private class ScanWorker extends Thread implements FileQueue {
		ExecutorService workerPool = null;
		private ResultSink scanCallback;
		private Stack pendingStack;
		private SimpleHashSet seenPaths;
		private ApkInfoScanner scanDb;
		private boolean stopRequested;

		/**
		 * Held both around the shutdown check plus submit and around shutdownNow, so a submit
		 * cannot slip in between the check and a shutdown from the stop observer.
		 */
		byte[] poolLock = new byte[1]; // lock obj for thread pool

		public ScanWorker(ResultSink sink) {
			this.scanCallback = sink;
			this.pendingStack = new Stack();
			this.seenPaths = new SimpleHashSet();
			this.scanDb = new ApkInfoScanner(MoSecurityApplication.getInstance().getApplicationContext());
			this.stopRequested = false;
		}

		@Override
		public void run() {
			this.scanDb.init();

			this.workerPool = Executors
					.newFixedThreadPool(AppConfig.multiThreadScan ? 2 : 1);
			int evtId = -1;

			if (scanControl != null) {
				// On stop, the parser is halted, the waiting loop is woken and queued parse jobs
				// are cancelled.
				evtId = scanControl.addObserver(new ScanEvents() {
					@Override
					public void onStop() {
						scanDb.stop();
						synchronized (pendingStack) {
							pendingStack.notifyAll();
						}

						if (workerPool != null) {
							synchronized (poolLock) {
								workerPool.shutdownNow();
							}
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onPause(long timeMs) {
					}

					@Override
					public void onResume() {
					}

					@Override
					public void onReset() {
					}
				});
			}

			while (scanControl == null || !scanControl.isStopped()) {
				final FileItem item = this.dequeueItem();
				if (item != null) {
					synchronized (poolLock) {
						if (!this.workerPool.isShutdown() && !this.workerPool.isTerminated()) {
							this.workerPool.submit(new Callable<Void>() {
								@Override
								public Void call() {
									try {
										if (scanListener != null) {
											scanListener.onEvent(4, 0, 0, item.getFile().getName());
										}
										APKModel model = ScanWorker.this.scanDb.parse(item);
										if (ScanWorker.this.scanCallback != null) {
											ScanWorker.this.scanCallback.addFile(item.getFile(), model);
										}
									} catch (Exception e) {
										MiscUtils.logException(e);
									}
									return null;
								}
							});
						}
					}
					// Keeps draining before looking at stopRequested, so files queued before
					// stopWorker are all submitted.
					continue;
				}
				if (stopRequested) {
					break;
				}
				synchronized (this.pendingStack) {
					try {
						// stopWorker notifies under this same monitor; checking the flag here
						// avoids waiting after its notify has already been sent.
						if (!stopRequested) {
							this.pendingStack.wait();
						}
					} catch (InterruptedException e) {
						break;
					}
				}
				if (scanControl != null && scanControl.isStopped()) {
					break;
				}
			}

			try {
				// Lets submitted parses finish before run returns, which is what runScan's join
				// relies on.
				this.workerPool.shutdown();
				this.workerPool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				MiscUtils.logException(e);
			}
			if (scanControl != null && evtId >= 0) {
				scanControl.removeObserver(evtId);
			}
		}

		@Override
		public boolean enqueueFile(File file) {
			synchronized (this.pendingStack) {
				if (skipUserFolders && file != null && BackupFolderManager.getInstance().isBackupPath(file.getAbsolutePath())) {
					return false;
				}

				if (file != null && !this.seenPaths.contains(file.getAbsolutePath())) {
					this.seenPaths.add(file.getAbsolutePath());
					FileItem item = new FileItem();
					item.setFile(file);
					this.pendingStack.push(item);
					this.pendingStack.notifyAll();
				}

				return true;
			}
		}

		@Override
		public File getCurrentFile() {
			return null;
		}

		@Override
		public FileItem dequeueItem() {
			synchronized (this.pendingStack) {
				if (this.pendingStack.empty()) {
					return null;
				}

				return (FileItem) this.pendingStack.pop();
			}
		}

		public void stopWorker() {
			this.stopRequested = true;

			synchronized (this.pendingStack) {
				this.pendingStack.notifyAll();
			}
		}
	}

	/**
	 * One row of localpathlist. Bit 1 of attr sets a depth limit of 30 (else 0), bit 2 a file
	 * limit of 15 (else 0), bit 4 marks the record flagged, and type 1 marks it as system. For
	 * example, attr 5 gives depth 30, file limit 0 and flagged.
	 */
	public static final class ScanPathRecord {
		private static final int DEFAULT_TYPE = 0;
		private static final int DEFAULT_MAX_SIZE = 200;
		private static final int DEFAULT_DEPTH = 30;
		private static final int DEFAULT_FILE_LIMIT = 15;
		private int depthLimit = DEFAULT_DEPTH;
		private int fileLimit = DEFAULT_FILE_LIMIT;
		private int type;
		private String path;
		private int maxSize;
		private boolean isSystem = true;
		private boolean isFlagged = true;

		private ScanPathRecord(String path) {
			this.path = path;
			this.type = DEFAULT_TYPE;
			this.maxSize = DEFAULT_MAX_SIZE;
		}

		public ScanPathRecord(int type, String path, int maxSize, int attr) {
			this.path = path;
			this.maxSize = DEFAULT_MAX_SIZE;
			this.type = maxSize;
			depthLimit = (attr & 1) == 1 ? DEFAULT_DEPTH : 0;
			fileLimit = (attr & 2) == 2 ? DEFAULT_FILE_LIMIT : 0;
			isFlagged = (attr & 4) == 4;
			this.isSystem = type == 1;
		}
	}

	/**
	 * apkList holds the sorted installed models; sysList holds the other models, broken
	 * placeholders included.
	 */
	public static class ScanResult2 {
		public List apkList;
		public List sysList;
	}
}
