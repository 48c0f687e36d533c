/*
 * Hands package-uninstall and library-update events to BackgroundThread2.post, so the caller
 * returns before any database or IniManager work runs. An uninstall deletes that package's entry
 * from the named ProcCloudCacheDB. Both library updates record a new name or path in IniManager,
 * then call updated on its instance.
 */
package com.alterel.boost.powerengine.deps;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.boost.powerengine.process.clond.ProcCloudCacheDB;
import com.alterel.func.processext.IniManager;
import com.cmcm.boostsdk.core.util.thread.BackgroundThread2;

public final class StatusNotify {
	public static void onUninstallPkg(final Context context, final String pkgName, final String name) {
		// Input that fails these checks is dropped here, before anything is posted.
		if (context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(pkgName))
			return;
		BackgroundThread2.post(new Runnable() {
			@Override
			public void run() {
				ProcCloudCacheDB cache = ProcCloudCacheDB.getInst(context, name);
				cache.deleteCache(pkgName);
			}
		});
	}
	public static void onLibUpdate(final Context context, final String libName) {
		BackgroundThread2.post(new Runnable() {
			@Override
			public void run() {
				IniManager.setLibName(libName, null);
				IniManager.getInstance(context).updated(context);
			}
		});
	}
	public static void onLibUpdateByPath(final Context context, final String libPath) {
		BackgroundThread2.post(new Runnable() {
			@Override
			public void run() {
				IniManager.setLibName(null, libPath);
				IniManager.getInstance(context).updated(context);
			}
		});
	}
}
