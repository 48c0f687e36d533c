/*
 * Runs queued TaskItems one at a time on a single worker thread, and subclasses handle each one in
 * runTask. addItem queues an item, starts the worker if none is running, and wakes it if it is
 * waiting. The worker takes items in FIFO order. When the queue is empty it blocks on mObj until
 * notified, or exits once stopped or told to exit when empty. On exit the state goes back to
 * NO_INITED, so the next addItem starts a new worker.
 */
package com.alterel.boost.powerengine.depsdefaultimpl.whitedb;

import java.util.ArrayList;
import java.util.List;

public abstract class AsynTaskBase {

	private static final int STATE_NO_INITED = 0;
	private static final int STATE_READY     = 1;
	private static final int STATE_RUNNING   = 2;
	private static final int STATE_WAIT      = 3;
	private static final int STATE_DONE      = 4;
	public static final String TAG = "AsynTaskBase";
	final static boolean DEBUG = false;
	
	public static class TaskItem {
		public String value;
	}
	
	WorkerThread2 mRunner  = null;
	private List<TaskItem> mItems = new ArrayList<TaskItem>();
	private Object mObj = new Object();
	/**
	 * The state moves from NO_INITED to READY when the worker starts, then between RUNNING and
	 * WAIT as items arrive, and back through DONE to NO_INITED when the worker exits.
	 */
	private Integer mnState = STATE_NO_INITED;
	private boolean mUserStopped = false;
	private boolean mExitWhenEmpty = false;
	
	public void addItem(TaskItem item) {
		if(null == item) {
			return;
		}
		// The item is queued before the worker is started. The notify afterwards wakes a waiting
		// worker.
		synchronized (mItems) {
			mItems.add(item);
		}
		fire();
		_notify();
	}
	
	// 当队列中为空时，要求退出线程
	public void doneWhenEmpty() {
		// The flag lets the worker leave once the queue drains, and the notify wakes it if it is
		// already waiting.
		mExitWhenEmpty = true;
		_notify();
	}
	
	private void fire(){
		synchronized (mObj) {
			int n = getRunningState();
			
			if(n == AsynTaskBase.STATE_NO_INITED) {
				mRunner = new WorkerThread2();
				mRunner.start();
				setRunningState(STATE_READY);
			}
		}
	}
	
	private int getRunningState(){
		synchronized(mObj){
			return mnState;
		}
	}
	
	private boolean isUserStopped(){
		synchronized (mObj) {
			return mUserStopped;
		}
	}

	private boolean isExitWhenEmpty(){
		synchronized (mObj) {
			return mExitWhenEmpty;
		}
	}
	
	private void setRunningState(int n) {
		synchronized (mObj) {
			mnState = n;
			if (n == AsynTaskBase.STATE_DONE) {
				// DONE sets mUserStopped and NO_INITED clears both flags, so a restarted worker
				// begins with neither the stop nor the exit-when-empty flag set.
				mUserStopped = true;
			} else if (n == AsynTaskBase.STATE_NO_INITED) {
				mUserStopped = false;
				mExitWhenEmpty = false;
			}
		}
	}
	
	/**
	 * Returns false, which ends the worker, when it was stopped, asked to exit when empty,
	 * interrupted, or is in neither READY nor RUNNING. Returns true at once when an item is
	 * queued, or once it is notified.
	 */
	private boolean _wait(){
		synchronized (mItems) {
			if (!mItems.isEmpty()) {
				return true;
			}
		}
		if (isUserStopped()) {
			return false;
		}
		if (isExitWhenEmpty()) {
			return false;
		}
		int state = getRunningState();
		if(state != AsynTaskBase.STATE_READY && state != AsynTaskBase.STATE_RUNNING){
			return false;
		}
		setRunningState(AsynTaskBase.STATE_WAIT);
		try {
			synchronized(mObj){
				mObj.wait();
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}
	
	private TaskItem popupData(){
		synchronized (mItems) {
			TaskItem rst = null;
			if(mItems.size()>0){
				rst = mItems.get(0);
				mItems.remove(0);
			}
			return rst;
		}
	}
	
	private void _notify(){
		synchronized (mObj) {
			int n = getRunningState();
			if(AsynTaskBase.STATE_WAIT == n || AsynTaskBase.STATE_DONE == n){
				mObj.notify();
			}
		}
	}
	
	class WorkerThread2 extends Thread {
		public WorkerThread2() {
			setName("AsynTaskBaseImpl");
		}

		@Override
		public void run() {
			while(!isUserStopped()) {
				setRunningState(AsynTaskBase.STATE_RUNNING);
				TaskItem item = popupData();
				if (null != item) {
					runTask(item);
					continue;
				}
				synchronized (mObj) {
					// _wait runs with mObj held, and _notify also needs mObj. So a notify from
					// addItem cannot fall between the empty-queue check and mObj.wait.
					if(!_wait()){
						setRunningState(AsynTaskBase.STATE_DONE);
						setRunningState(AsynTaskBase.STATE_NO_INITED);
						return;
					}
				}
			}
			setRunningState(AsynTaskBase.STATE_NO_INITED);
		}
	}

	public abstract void runTask(TaskItem item);

}
