/*
 * Runs a ContentResolver query on a worker thread while the caller waits until the query ends, a
 * progress control asks to stop, or a timeout passes. The worker and the caller meet through a
 * one-slot list guarded by its own lock. Whichever side fills the slot first decides the outcome,
 * so a cursor either reaches the caller or is closed by a worker that finished too late.
 */
package com.alterel.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class ContentResolverHelper {
	private ContentResolver resolver = null;
	
	public ContentResolverHelper(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	/**
	 * Waits in 100 ms joins, and count is the timeout rounded up to whole polls, e.g. 250 ms gives
	 * 3. The worker is not interrupted, so after a stop or timeout it keeps running.
	 */
	private void runWithTimeout(Runnable runner, IProgressCtrl progress, long timeout) {
		if(progress == null && timeout <= 0) {
			runner.run();
		}
		else {
			Thread thread = new Thread(runner, "ContentResolverHelper.runTask");
			thread.start();
			long count = 0;
			if(timeout > 0) {
				count = timeout / 100;
				if(timeout % 100 > 0) {
					count++;
				}
			}
			try {
				for(;;) {
					thread.join(100);
					if(!thread.isAlive()) {
						break;
					}
					if(progress != null && progress.isStop()) {
						break;
					}
					if(timeout > 0) {
						count--;
						if(count <= 0) {
							break;
						}
					}
				}
			} catch (InterruptedException e) {
				ErrorReporter.report(e);
			}
		}
	}
	
	
	
	public Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder, IProgressCtrl progress, long timeout) {
		Cursor cursor = null;
		if(resolver != null) {
			ArrayList<Cursor> list = new ArrayList<Cursor>(1);
			Runnable runner = new Runnable() {
				@Override
				public void run() {
					try {
						Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
						synchronized(list) {
							if(list.isEmpty()) {
								list.add(cursor);
							}
							else if(cursor != null) {
								// The caller stopped waiting; nobody else will close it.
								cursor.close();
							}
						}
					}
					catch(Exception e) {
						ErrorReporter.report(e);
					}
				}
			};
			
			runWithTimeout(runner, progress, timeout);
			// Empty when the query threw or the wait ended before the worker finished. The caller
			// then gets null, and a null entry tells a late worker to close its cursor.
			synchronized(list) {
				if(!list.isEmpty()) {
					cursor = list.get(0);
				}
				else {
					list.add(null);
				}
			}
		}
		return cursor;
	}
}
