/*
 * Lists installed packages through the PackageManager, either querying it on every call or serving
 * a cached list. The choice is made once, when the singleton is built, from SecurityEnv's cache
 * flag, and the public methods simply forward to that delegate. The cached variant loads the list
 * on first use. Once startWatching runs, it edits the list in place from MonitorManager's package
 * add and remove events. All cache access is guarded by the delegate's own monitor.
 */
package com.alterel.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.keniu.security.SecurityEnv;
import com.alterel.keniu.security.monitor.MonitorManager;
import com.alterel.sysutil.DeviceUtils2;
import com.alterel.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageListProvider {
	Context 	context = null;
	/**
	 * Built when the class is first used, so MoSecurityApplication.getInstance() must already
	 * supply an application context by then.
	 */
	private static PackageListProvider instance = new PackageListProvider();
	private PackageQuery delegate = null;
	
	/**
	 * Fills the cache off the caller's thread, since getAllPackages triggers the first load of the
	 * cached list.
	 */
	private class RefreshThread extends Thread
	{
		@Override
		public void run()
		{
			PackageListProvider provider = PackageListProvider.getInstance();
			provider.getAllPackages();
		}
	}
	
	private PackageListProvider()
	{
		context = MoSecurityApplication.getInstance().getApplicationContext();
		if (!SecurityEnv.isPackageCacheDisabled()) {
			delegate = new CachedPackageList();
		} else {
			delegate = new PackageQuery();
		}
	}
	
	public static  PackageListProvider getInstance()
	{
		return instance;
	}
	
	public List getAllPackages() 
	{
		return delegate.queryAllPackages();
	}
	
	public List getSystemPackages()
	{
		return delegate.querySystemPackages();
	}
	
	public List getUserPackages()
	{
		return delegate.queryUserPackages();
	}
	
	/**
	 * Always asks the PackageManager with GET_PERMISSIONS. The cached delegate does not override
	 * this query, and its cache holds packages read without that flag.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	public List getUserPackagesDetailed()
	{
		return delegate.queryUserPackagesDetailed();
	}
	
	public void startWatching()
	{
		delegate.startWatching();
	}
	
	public void removePackage(final String packageName)
	{
		delegate.removePackage(packageName);
	}
	
	/**
	 * Uncached delegate: each query is a fresh PackageManager call, and startWatching and
	 * removePackage do nothing.
	 */
	private class PackageQuery {
		PackageManager  packageManager = null;
		
		PackageQuery() {
			packageManager = context.getPackageManager();
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public List queryAllPackages()
		{
			return packageManager.getInstalledPackages(0);
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public List queryUserPackages()
		{
			// User and system lists come from separate DeviceUtils2 checks on applicationInfo, so
			// a package passing neither check appears in neither list.
			List packages = queryAllPackages();
			List value = new ArrayList();
			
			for (Iterator iter = packages.iterator(); iter.hasNext();)
			{
				PackageInfo info = (PackageInfo)iter.next();
				if ((DeviceUtils2.isUserApp(info.applicationInfo)))
				{
					value.add(info);
				}
			}
			
			return value;
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public List querySystemPackages()
		{
			List packages = queryAllPackages();
			List value = new ArrayList();
			
			for (Iterator iter = packages.iterator(); iter.hasNext();)
			{
				PackageInfo info = (PackageInfo)iter.next();
				if ((DeviceUtils2.isSystemApp(info.applicationInfo)))
				{
					value.add(info);
				}
			}
			
			return value;
		}	
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public List queryUserPackagesDetailed()
		{
			List packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
			List value = new ArrayList();
			
			for (Iterator iter = packages.iterator(); iter.hasNext();)
			{
				PackageInfo info = (PackageInfo)iter.next();
				if ((DeviceUtils2.isUserApp(info.applicationInfo)))
				{
					value.add(info);
				}
			}
			
			return value;
		}
		
		public void startWatching()
		{
			// no-op
		}
		
		public void removePackage(final String packageName)
		{
			// no-op
		}
	}
	
	/**
	 * State moves from idle to watching once startWatching registers for events, and to loaded
	 * after the first full read. cachedPackages stays null until that read.
	 */
	private class CachedPackageList extends PackageQuery implements MonitorManager.MonitorListener {
		private int idleState = 0;
		private int watchingState = 1;
		private int loadedState = 2;
		private int  state = idleState; 
		private List cachedPackages = null;
		
		CachedPackageList() {
			super();
		}
		
		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public List queryAllPackages() 
		{
			synchronized (this)
			{
				// Lazy load under the monitor, so concurrent first callers read the PackageManager
				// only once.
				if (cachedPackages == null)
				{
					cachedPackages = packageManager.getInstalledPackages(0);
					state = loadedState;
				}
				
				List packages = null;
				if (cachedPackages != null)
				{
					// Callers get a copy, so their changes cannot alter the cache; the filtered
					// queries below also build new lists.
					packages = new ArrayList();
					packages.addAll(cachedPackages);
				}
							
				return packages;
			}
		}
		
		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public List queryUserPackages()
		{
			synchronized (this)
			{
				if (cachedPackages == null)
				{
					cachedPackages = packageManager.getInstalledPackages(0);
					state = loadedState;
				}
			
				List value = new ArrayList();
				
				for (Iterator iter = cachedPackages.iterator(); iter.hasNext();)
				{
					PackageInfo info = (PackageInfo)iter.next();
					if ((DeviceUtils2.isUserApp(info.applicationInfo)))
					{
						value.add(info);
					}
				}
				
				return value;
			}
		}
		
		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public List querySystemPackages()
		{
			synchronized (this)
			{
				if (cachedPackages == null)
				{
					cachedPackages = packageManager.getInstalledPackages(0);
					state = loadedState;
				}
			
				List value = new ArrayList();
				
				for (Iterator iter = cachedPackages.iterator(); iter.hasNext();)
				{
					PackageInfo info = (PackageInfo)iter.next();
					if ((DeviceUtils2.isSystemApp(info.applicationInfo)))
					{
						value.add(info);
					}
				
					
				}
				
				return value;
			}
		}
		
		@Override
		public void startWatching()
		{
			synchronized (this)
			{
				// Acts once at most: it needs an empty cache and the idle state, and leaves the
				// state at watching, or at loaded after RefreshThread's read. Events handled
				// before the first load find cachedPackages null and change nothing.
				if (((cachedPackages == null) ||
					 (cachedPackages.size() <= 0)) && 
					(state == idleState))
				{
					MonitorManager mm = MonitorManager.getInstance();
					mm.registerListener(MonitorManager.TYPE_PACKAGE_ADD, this, 1342177279);
					mm.registerListener(MonitorManager.TYPE_PACKAGE_REMOVE, this, 1342177279);
					state = watchingState;
					Thread thread = new RefreshThread();
					thread.start();
				}
			}
		}
		
		@Override
		public void removePackage(final String packageName)
		{
			synchronized (this)
			{
				// Removes only the first entry whose packageName matches. With no cache loaded
				// there is nothing to edit.
				if ((packageName != null) && (cachedPackages != null))
				{
					PackageInfo pack = null;
					for (Iterator iter = cachedPackages.iterator(); iter.hasNext();)
					{
						PackageInfo value = (PackageInfo)iter.next();
						if ((value != null) && packageName.equals(value.packageName))
						{
							pack = value;
							break;
						}
					}
					
					if (pack != null)
					{
						cachedPackages.remove(pack);
					}
				}
			}
		}
		
		/**
		 * An update arrives as an add carrying EXTRA_REPLACING, so the old entry is dropped and
		 * fresh info is read in its place.
		 */
		private void replacePackage(final String packageName)
		{
			removePackage(packageName);
			addPackage(packageName);
		}
		
		private void addPackage(final String packageName)
		{
		
			synchronized (this)
			{
				if ((packageName != null) && (cachedPackages != null))
				{
					PackageInfo info = null;
					try {
						// Flags 0 match the initial load. A package that is already gone is
						// reported, and nothing is added.
						info = packageManager.getPackageInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						ErrorReporter.report(e);
					}
					
					if (info != null)
					{
						updatePackageInfo(info);
					}
				}
			}
		}
	
		
		@Override
		public int onEvent(int event, Object pkg, Object broadcast) 
		{
			if (event == MonitorManager.TYPE_PACKAGE_ADD)
			{
				Intent  intent = (Intent)broadcast;
				// Event data is a package URI such as "package:com.example.app", whose
				// scheme-specific part is the bare package name.
				String  packageName = intent.getData().getSchemeSpecificPart();
				if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				{
					replacePackage(packageName);
				}
				else
				{
					addPackage(packageName);
				}	
			}
			else if (event == MonitorManager.TYPE_PACKAGE_REMOVE)
			{
				Intent  intent = (Intent)broadcast;
				boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				String  packageName = intent.getData().getSchemeSpecificPart();
				// Android sends a removal with EXTRA_REPLACING ahead of the replacing add during
				// an update, so that removal is skipped and replacePackage handles the swap.
				if (!replace)
				{
					removePackage(packageName);
				}
			}
			
			return 0;
		}
		
		private void updatePackageInfo(final PackageInfo info)
		{
			synchronized(this)
			{
				if (cachedPackages != null)
				{
					if (info != null)
					{
						// Removes this same object if the list holds it, then appends it at the
						// end.
						cachedPackages.remove(info);
						cachedPackages.add(info);
					}
				}
			}
		}
	}
}
