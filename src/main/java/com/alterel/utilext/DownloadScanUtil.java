/*
 * Guesses which running apps are downloading. It samples per-uid network counters and the free
 * space of all storage volumes, waits for the watch period, then samples again and compares.
 * getDownloadingList starts a background pass that publishes the matching package names, sets the
 * finish flag under a lock and calls the listener. Callers can block on waitComplete or read the
 * last result through getDownloadingPkgNames.
 */
package com.alterel.utilext;

import android.content.Context;
import android.net.TrafficStats;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.util.Log;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadScanUtil {
	private static final String TAG = "DownloadScanUtil";
	/**
	 * Milliseconds between the two samples; setWatchingTime changes it for later passes.
	 */
	private long mWatchTime = 2500;
	private volatile boolean isWatching = false;
	private final List<String> mlistPkgNames = new ArrayList<String>();
	private final Object mLock = new Object();
	private boolean mbFinish = false;

	/**
	 * mbFinish is reset when a scan starts, so this waits for the current scan to complete. A
	 * value of 0 waits with no time limit.
	 */
	public void waitComplete(long mills) {
		try {
			synchronized (mLock) {
				if (!mbFinish)
					mLock.wait(mills);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void getDownloadingList(Context context, OnDownloadScan onDownloadScan,
			List<RunningAppProcessInfo> list) {
		// A request made while a pass runs returns at once, and its listener is not called.
		if (isWatching)
			return;
		isWatching = true;
		synchronized (mLock) {
			mbFinish = false;
		}
		ArrayList<String> strings = new ArrayList<String>();
		try {
			/** 流量监控及进度监控线程开始 **/
			startWatch(onDownloadScan, context, strings, list);
		} catch (Exception e) {
			// Reached when startWatch throws, e.g. for a null process list; the listener then
			// receives the still empty result list.
			e.printStackTrace();
			isWatching = false;
			synchronized (mlistPkgNames) {
				mlistPkgNames.clear();
			}
			/*
			 * 正常流程重设标记，本块防止异常流程标记未被重设导致长时间无法再次使用
			 */
			synchronized (mLock) {
				mbFinish = true;
				mLock.notifyAll();
			}
			if (onDownloadScan != null) 
			    onDownloadScan.onScanComplete(strings);
		}

	}

	public void setWatchingTime(long time) {
		this.mWatchTime = time;
	}

	public static interface OnDownloadScan {
		public void onScanComplete(List<String> pkgnames);
	}

	public List<String> getDownloadingPkgNames() {
		synchronized (mlistPkgNames) {
			return new ArrayList<String>(mlistPkgNames);
		}
	}

	/**
	 * Applies the download rules to each snapshot, then publishes the names and wakes waiters
	 * before calling the listener.
	 */
	private void getDownloadingProcess(List<TrafficSnapshot> downloadingProcs, OnDownloadScan listener,
			ArrayList<String> strings) {
		Iterator<TrafficSnapshot> tfIterator = downloadingProcs.iterator();
		while (tfIterator.hasNext()) {
			TrafficSnapshot processStats = tfIterator.next();
			// availableDelta is free space before minus after, so 0 means storage did not change
			// and the process is skipped.
			if (processStats.availableDelta == 0) {
				continue;
			}

			// Receive-only traffic counts with any storage change, even a growth in free space.
			if (processStats.txDelta == 0 && processStats.rxDelta > 0 && processStats.availableDelta != 0) {
				strings.addAll(Arrays.asList(processStats.pkgList));
				continue;
			}

			// A snapshot is accepted when received bytes exceed ten times sent bytes and free
			// space shrank by more than was received. For example rx 1,000,000, tx 50,000 and a
			// 2,000,000 drop pass, while a 900,000 drop does not.
			if (processStats.rxDelta > 0 && processStats.rxDelta * 1.0f / 10 > processStats.txDelta * 1.0f
					&& processStats.availableDelta > processStats.rxDelta) {
				strings.addAll(Arrays.asList(processStats.pkgList));
			}
		}

		// Published as a copy under its own lock, so getDownloadingPkgNames never sees a
		// half-filled list.
		synchronized (mlistPkgNames) {
			mlistPkgNames.clear();
			mlistPkgNames.addAll(strings);
		}
		synchronized (mLock) {
			mbFinish = true;
			mLock.notifyAll();
		}
		if (listener != null)
			listener.onScanComplete(strings);
	}

	/**
	 * Returns the snapshot list at once, and the background thread fills it and then calls
	 * getDownloadingProcess.
	 */
	private List<TrafficSnapshot> startWatch(final OnDownloadScan listener, final Context context,
			final ArrayList<String> strings, List<RunningAppProcessInfo> origList) {
		if (strings == null) {
			throw new RuntimeException("the list of the result container can not be null");
		}
		if (origList == null) {
			throw new RuntimeException("the list of the current running tasks can not be null");
		}
		final CopyOnWriteArrayList<TrafficSnapshot> snapshots = new CopyOnWriteArrayList<TrafficSnapshot>();
		/*** filter the useless tasks ***/
		final List<RunningAppProcessInfo> activeTasks = new ArrayList<RunningAppProcessInfo>();
		// Processes whose uid has received no bytes, or whose counter is unavailable and reported
		// as negative, are not sampled.
		for (RunningAppProcessInfo task : origList) {
			long totalRx = TrafficStats.getUidRxBytes(task.uid);
			if (totalRx > 0) {
				activeTasks.add(task);
			}
		}
		new Thread(new Runnable() {
			public void run() {
				for (RunningAppProcessInfo task : activeTasks) {
					if (task == null || task.pkgList == null) {
						continue;
					}
					TrafficSnapshot snapshot = new TrafficSnapshot();
					snapshot.uid = task.uid;
					// equals compares uid only, so processes sharing a uid are sampled once.
					if (snapshots.contains(snapshot)) {
						continue;
					}
					snapshot.rxBytesStart = TrafficStats.getUidRxBytes(task.uid);
					snapshot.txBytesStart = TrafficStats.getUidTxBytes(task.uid);
					snapshot.processName = task.processName;
					try {
						snapshot.availableSizeStart = getAvailableSize(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					snapshot.pkgList = task.pkgList;
					snapshots.add(snapshot);
				}
				SystemClock.sleep(mWatchTime);
				Iterator<TrafficSnapshot> snapshotIterator = snapshots.iterator();
				while (snapshotIterator.hasNext()) {
					TrafficSnapshot snapshot = snapshotIterator.next();
					snapshot.rxBytesEnd = TrafficStats.getUidRxBytes(snapshot.uid);
					snapshot.txBytesEnd = TrafficStats.getUidTxBytes(snapshot.uid);
					snapshot.totalDelta = (snapshot.rxBytesEnd - snapshot.rxBytesStart) + (snapshot.txBytesEnd - snapshot.txBytesStart);
					// CopyOnWriteArrayList iterators walk a snapshot of the array, so removing
					// during iteration is allowed; removal matches by uid.
					if (snapshot.totalDelta < 1) {
						snapshots.remove(snapshot);
						continue;
					}
					snapshot.rxDelta = (snapshot.rxBytesEnd - snapshot.rxBytesStart);
					snapshot.txDelta = (snapshot.txBytesEnd - snapshot.txBytesStart);

					try {
						snapshot.availableSizeEnd = getAvailableSize(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					snapshot.availableDelta = (snapshot.availableSizeStart - snapshot.availableSizeEnd);
				}
				// Cleared before results are published, so a new request can start while listeners
				// of this pass still run.
				isWatching = false;
				Log.i(TAG, "mList.size = " + snapshots.size());
				getDownloadingProcess(snapshots, listener, strings);
			}
		}, "download_check_thread").start();

		return snapshots;
	}

	/**
	 * Sums free bytes over every volume path. StatFs throws IllegalArgumentException for a path it
	 * cannot read, and the callers' catch blocks absorb that too, leaving the size at 0.
	 */
	@SuppressWarnings("deprecation")
	private long getAvailableSize(Context context) throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		String[] cardDirs = getSDCardDirs(context);
		long availableSize = 0;
		for (String dirPath : cardDirs) {
			StatFs statFs = new StatFs(dirPath);
			long availableBlocks = statFs.getAvailableBlocks();
			long blockSize = statFs.getBlockSize();
			availableSize += availableBlocks * blockSize;
		}
		return availableSize;
	}

	/**
	 * getVolumePaths is looked up by reflection, and lookup or invocation failures surface as the
	 * declared checked exceptions.
	 */
	private String[] getSDCardDirs(Context context) throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		// 获取方法句柄
		Method getVolumePaths = manager.getClass().getMethod("getVolumePaths");
		return (String[]) getVolumePaths.invoke(manager);
	}

	/**
	 * Holds one process's counters and free-space readings at the start and end of the watch
	 * period, with the differences computed in startWatch.
	 */
	static class TrafficSnapshot implements Comparable<TrafficSnapshot> {

		public int uid;
		public String processName;
		public String[] pkgList;

		public long rxBytesStart;
		public long rxBytesEnd;

		public long txBytesStart;
		public long txBytesEnd;

		public long rxDelta;
		public long txDelta;

		public long availableSizeStart;
		public long availableSizeEnd;
		public long availableDelta;
		public long totalDelta;

		@Override
		public int compareTo(TrafficSnapshot another) {
			return this.compareByTraffic(another);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof TrafficSnapshot && uid == ((TrafficSnapshot) o).uid;
		}

		public int compareByTraffic(TrafficSnapshot another) {
			return (this.rxBytesEnd - this.rxBytesStart + this.txBytesEnd - this.txBytesStart) > (another.rxBytesEnd
					- another.rxBytesStart + another.txBytesEnd - another.txBytesStart) ? -1 : 0;
		}
	}

}
