/*
 * Wraps a PackageManager and caches the installed package and application lists in static fields
 * that every instance shares, guarded by the class lock. Calls with flags 0 or 8192 are served
 * from the cache, which is always filled with flags 0, while other flags query the PackageManager
 * directly. getInstalledApplications builds its cache from getInstalledPackages.
 * getInstalledPackageNames falls back to main-activity resolution when both come back empty.
 * Failures are caught and answered with a copy of the cache or an empty list.
 */
package com.special.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.special.base.application.BaseApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstalledPackages {
	private PackageManager packageManager;
	/**
	 * Both caches are refilled when null, empty or flagged dirty, and are handed out only as
	 * copies, so callers cannot change them.
	 */
	private static List<ApplicationInfo> cachedApplications;
	private static List<PackageInfo> cachedPackages;
	private static boolean applicationsDirty = false;
	private static boolean packagesDirty = false;
	private static boolean initialized = false;
	private static Context context = null;

	public InstalledPackages() {
		// This also overwrites the static context that all instances share.
		context = BaseApplication.getAppContext();
		packageManager = context.getPackageManager();
	}

	public InstalledPackages(PackageManager packageManager) {
		if (this.packageManager == null) {
			this.packageManager = packageManager;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof InstalledPackages) {
			// Equality and hash code follow the wrapped PackageManager, so two wrappers of one
			// manager are equal.
			return packageManager.equals(((InstalledPackages) obj).packageManager);
		}
		return packageManager.equals(obj);
	}

	@Override
	public int hashCode() {
		return packageManager.hashCode();
	}

	@Override
	public String toString() {
		return packageManager.toString();
	}

	public List<ResolveInfo> queryActivities(Intent intent, int flags) {
		try {
			return packageManager.queryIntentActivities(intent, flags);
		} catch (Throwable e) {
			return new ArrayList<ResolveInfo>();
		}
	}

	public List<PackageInfo> getInstalledPackages(int flags) {
		try {
			synchronized (InstalledPackages.class) {
				if (flags == 0 || flags == 8192) {
					if ((cachedPackages == null)
							|| (cachedPackages.size() == 0)
							|| (packagesDirty)) {

						cachedPackages = new ArrayList<PackageInfo>();
						cachedPackages.addAll(packageManager
								.getInstalledPackages(0));
						packagesDirty = false;
					}
					return new ArrayList<PackageInfo>(cachedPackages);
				} else {
					return packageManager.getInstalledPackages(flags);
				}
			}
		} catch (final Throwable e) {
			// On failure, a stale cache still answers instead of an empty list.
			e.printStackTrace();
			if (cachedPackages != null && cachedPackages.size() > 0) {
				return new ArrayList<PackageInfo>(cachedPackages);
			} else {
				return new ArrayList<PackageInfo>();
			}
		}
	}

	public List<String> getInstalledPackageNames() {
		List<ApplicationInfo> apps = getInstalledApplications(0);
		List<String> packageNames = new ArrayList<String>();
		for (ApplicationInfo app : apps) {
			packageNames.add(app.packageName);
		}

		// Only reached when the application list is empty, and the names are deduplicated through
		// a set.
		if (packageNames.size() == 0) {
			// Fall back to the packages that expose a main activity.
			Set<String> packages = new HashSet<String>();
			List<ResolveInfo> resolves = queryActivities(new Intent(
					Intent.ACTION_MAIN), 0);
			if (resolves != null && !resolves.isEmpty()) {
				for (ResolveInfo resolveInfo : resolves) {
					if (null != resolveInfo && null != resolveInfo.activityInfo) {
						if (!TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
							packages.add(resolveInfo.activityInfo.packageName);
						}
					}
				}
				packageNames.addAll(packages);
			} else {
				// Returns null, not an empty list, when neither source yields anything.
				return null;
			}
		}

		return packageNames;
	}

	public List<ApplicationInfo> getInstalledApplications(int flags) {
		try {
			synchronized (InstalledPackages.class) {
				if (flags == 0 || flags == 8192) {
					if ((cachedApplications == null)
							|| (cachedApplications.size() == 0)
							|| (applicationsDirty)) {

						cachedApplications = new ArrayList<ApplicationInfo>();
						// This runs while holding the class lock, and Java monitors are reentrant,
						// so the nested synchronized block in getInstalledPackages does not block.
						List<PackageInfo> packages = getInstalledPackages(
								flags);
						if ((packages != null) && (packages.size() > 0)) {
							applicationsDirty = false;
							for (PackageInfo packageInfo : packages) {
								cachedApplications
										.add(packageInfo.applicationInfo);
							}
						} else {
							// Used when the package list comes back empty.
							cachedApplications.addAll(packageManager
									.getInstalledApplications(0));
							applicationsDirty = false;
						}
					}
					return new ArrayList<ApplicationInfo>(cachedApplications);
				} else {
					return packageManager.getInstalledApplications(flags);
				}
			}
		} catch (Throwable e) {
			if (cachedApplications != null
					&& cachedApplications.size() > 0) {
				return new ArrayList<ApplicationInfo>(cachedApplications);
			} else {
				return new ArrayList<ApplicationInfo>();
			}
		}
	}
}
