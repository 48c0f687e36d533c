/*
 * Finds the package of the home launcher. The static lookups ask PackageManager for the default
 * HOME activity, or for every HOME activity. The singleton's getCurrentLauncherName caches its
 * answer in mTargetPkg and refreshes it at most once per REFRESH_TIME_INTERVAL unless forced. A
 * refresh uses the default HOME activity if there is one. Otherwise it picks the running process,
 * whose first package is a launcher, with the lowest OOM adjustment.
 */
package com.alterel.boost.powerengine.depsdefaultimpl.laucherfilter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.alterel.activitymanagerhelper.ActivityManagerHelper;
import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.func.processext.ProcessOOMInfo;
import com.cmcm.rtstub.RTApiManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LauncherUtil {
    private static LauncherUtil ms_inst;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long REFRESH_TIME_INTERVAL = 24L * 60L * 60L * 1000L;
    private long mLastFlushTime   = 0L;
    private String mTargetPkg = null;

    static final String SPLIT_TAG = ";";

	public static String getCurrentLockedLauncherPkg(Context context) {
		if(null == context) {
			return null;
		}
        PackageManager packageManager = context.getPackageManager();;
        if(null == packageManager) {
			return null;
		}
        ResolveInfo info = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    
		try {
			 info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    if (null == info || null == info.activityInfo || null == info.activityInfo.packageName) {
		    return null;
	    } else {
	    	// A resolved package of "android" counts as no locked default, so null is returned.
	    	if (info.activityInfo.packageName.equals("android")) {
	    		return null;
	    	}
	   	 return info.activityInfo.packageName;
	    }
    }
	
	/**
	 * Returns an empty set, never null, when the context or PackageManager is missing or the query
	 * throws a RuntimeException.
	 */
	public static Set<String> getLaucherPackageNames(Context context) {
		Set<String> setLaucherNames = new HashSet<String>();
		
		if (null == context) {
			return setLaucherNames;
		}
		
		PackageManager pm = context.getPackageManager();
		if (null == pm) {
			return setLaucherNames;
		}
		
		Intent laucherIntent = new Intent(Intent.ACTION_MAIN);
		laucherIntent.addCategory(Intent.CATEGORY_HOME);
		
		try
		{
			List<ResolveInfo> launchables = pm.queryIntentActivities(laucherIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
					
			if (null != launchables) {
				if (!launchables.isEmpty()) {
					for (ResolveInfo item : launchables) {
						if (null != item.activityInfo) {
							if (null != item.activityInfo.packageName) {
								setLaucherNames.add(item.activityInfo.packageName);
							}
						}
					}
				}
			}
		}
		catch (RuntimeException e) {
			// queryIntentActivities 出错时返回空集合
		}
				
		return setLaucherNames;
	}
	
    public String getCurrentLauncherName(boolean forceCheck, Context context) {
    	// The result is null before any refresh has run with a context, and the empty string when
    	// a refresh found no launcher process.
    	checkData(forceCheck, context);
    	return mTargetPkg;
    }
    
    private void checkData(boolean forceCheck, Context context) {
        // 1. 每过一天更新一次
        boolean isOutDate = ((REFRESH_TIME_INTERVAL) < (System.currentTimeMillis() - mLastFlushTime));
		if (forceCheck || isOutDate) {
            doFlush(context);
		}
    }
    
	private void doFlush(Context context) {
		if (null == context) {
			return;
		}
		// The time is stored before the lookups, so a refresh that finds nothing is not retried
		// until forced or a day has passed.
		mLastFlushTime = System.currentTimeMillis();
		// 如果找到了 系统锁屏应用的名字，就不需要再判断桌面了
		String lockedAppHomeLauncherName = getCurrentLockedLauncherPkg(context);
		if (!TextUtils.isEmpty(lockedAppHomeLauncherName)) {
			mTargetPkg = lockedAppHomeLauncherName;
			return;
		}
		// 0. 清空历史数据
        mTargetPkg = "";
        // 1：启动器列表
        Set<String> listLauncher = getLaucherPackageNames(context);
        // 2：获得当前 OOM 值最小的启动器进程对应的包名
    	ActivityManagerHelper am = new ActivityManagerHelper();
		am.setSkeyclient(RTApiManager.getInstance());
        List<RunningAppProcessInfo> procLst = am.getRunningAppProcesses(context);
        int iMatch = -1;
        if(null != procLst && procLst.size() > 0) {
        	// 3. 确认要锁屏的应用
        	int selIdx = -1;
        	// 初始 OOM 阈值
        	int iNewOOMAdj = 15;
            for(int i=0; i<procLst.size(); i++) {
            	RunningAppProcessInfo procInfo = procLst.get(i);
            	if(procInfo.pkgList == null || procInfo.pkgList.length <= 0) {
            		continue;
            	}
            	// 2. 如果是启动器，且比之前 OOM 值都小
            	if (!listLauncher.contains(procInfo.pkgList[0])) {
            		continue;
            	}
            	int iOOMADj = ProcessOOMInfo.GetProcessOOM(procInfo.pid);
            	// OOM 值为 6 或 7 时，直接选中该启动器
            	if (6 == iOOMADj || 7 == iOOMADj) {
            		selIdx = i;
            		break;
            	}
            	if(iOOMADj < iNewOOMAdj) {
            		iNewOOMAdj = iOOMADj;
            		selIdx = i;
            	}
            }
            // 有可能选择到前只进程会被返回-1
            if(selIdx >= 0) {
                iMatch = selIdx;
            }
        }
        if(iMatch >= 0) {
        	mTargetPkg = procLst.get(iMatch).pkgList[0];
        }	
	}
    
    public static LauncherUtil getInst (){
    	if (null == ms_inst) {
        	synchronized( LauncherUtil.class) {
        		if(null == ms_inst) {
        			ms_inst = new LauncherUtil();
        		}
        	}
    	}
    	return ms_inst;
    }
    
}
