package com.special.wifi.antivirus.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.special.wifi.common.process.RunningProcessHelper;
import com.special.wifi.common.process2.ProcessInfo;
import com.special.wifi.common.device.AppEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LauncherPackageResolver {

	private static LauncherPackageResolver instance = null;
	private long lastRefreshTime = 0;
	private Context context = null;
	private String homePackage = null;

	/**the intent based method to get home package.*/
	public String resolveHomePackage(Context context) {
		if (context == null) {
			return null;
		}
		
		try {
			final PackageManager pm = AppEnvironment.getInstance().getPackageManager();
			if (pm == null) {
				return null;
			}
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo resolveInfo = pm.resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY );
			if (resolveInfo != null && resolveInfo.activityInfo != null 
					&& resolveInfo.activityInfo.packageName != null) {
				if (resolveInfo.activityInfo.packageName.equals("android")) {
					return null;
				}
				return resolveInfo.activityInfo.packageName;
			}
		} catch (Exception e) { }
		return null;
	}
	
	public static Set<String> queryHomeLaunchers(Context context) {
		Set<String> set = new HashSet<String>();
		if (context == null) {
			return set;
		}
		try {
			final PackageManager pm = AppEnvironment.getInstance().getPackageManager();
			if (pm == null) { return set; }
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
			
			if (infos == null || infos.isEmpty()) { return set; }
			
			for (ResolveInfo resolveInfo: infos) {
				if (resolveInfo.activityInfo != null &&
						resolveInfo.activityInfo.packageName != null) {
					set.add(resolveInfo.activityInfo.packageName);
				}
			}
		} catch (Exception e) { e.printStackTrace();}
		return set;
	}
	
	public static LauncherPackageResolver getInstance() {
		if (instance == null) {
			instance = new LauncherPackageResolver();
		}
		if (instance.context == null) {
			instance.context = AppEnvironment.getInstance().getContext();
		}
		return instance;
	}
	
	public String getHomePackage(boolean forceRefresh) {
		refreshIfStale(forceRefresh);
		return homePackage;
	}
	
	private void refreshIfStale(boolean forceRefresh) {
		final long USE_CACHE_HOME_PKG_TIME_INTERVAL = 24 * 60 * 60 * 1000L; // 1 day
		boolean needUpdateHomePkg = System.currentTimeMillis() - lastRefreshTime > USE_CACHE_HOME_PKG_TIME_INTERVAL;
		if (forceRefresh || needUpdateHomePkg) {
			try {
				refreshHomePackage();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void refreshHomePackage() {
		lastRefreshTime = System.currentTimeMillis();
		String resolveHome = resolveHomePackage(context);
		if (!TextUtils.isEmpty(resolveHome)) {
			homePackage = resolveHome;
			return;
		}
		
		//if intent based method can not get home package, use oom_adj method to get home package.
		homePackage = "";
		Set<String> homeLaunchers = queryHomeLaunchers(context);
		List<RunningAppProcessInfo> apps = RunningProcessHelper.getRunningProcesses(context);
		int bestOomAdj = 15;
		int bestIndex = -1;
		if (apps != null && apps.size() > 0) {
			int size = apps.size();
			for (int i = 0; i < size; i ++) {
				RunningAppProcessInfo app = apps.get(i);
				if (app.pkgList != null && app.pkgList.length > 0 && homeLaunchers.contains(app.pkgList[0])) {
					int oomAdj = ProcessInfo.readOomAdj(app.pid);
					// an oom_adj of 6 or 7 is taken as the home launcher right away
					if (oomAdj == 6
							|| oomAdj == 7) {
						bestIndex = i;
						break;
					}
					if (oomAdj < bestOomAdj) {
						bestIndex = i;
						bestOomAdj = oomAdj;
					}
				}
			}
			if (bestIndex >= 0) {
				RunningAppProcessInfo app = apps.get(bestIndex);
				homePackage = app.pkgList[0];
			}
		}
	}
}
