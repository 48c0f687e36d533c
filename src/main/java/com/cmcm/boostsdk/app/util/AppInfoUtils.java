/*
 * Wraps PackageManager lookups: getPackageInfo fetches a package's info or null, getAppType
 * classifies the package as system or user through that lookup, and getHomePackageName resolves
 * which package answers the home intent. Each method catches exceptions and reports failure as
 * null or TYPE_UNKNOWN instead of throwing.
 */
package com.cmcm.boostsdk.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

public class AppInfoUtils {
    
    /**
     * The three codes returned by getAppType.
     */
    public static int TYPE_UNKNOWN=0;
    
    public static int TYPE_SYSTEM=1;
    
    public static int TYPE_USER=2;
    
    
    /**
     * Returns TYPE_UNKNOWN when the package cannot be resolved or has no applicationInfo.
     * Otherwise the result rests only on the FLAG_SYSTEM bit of applicationInfo.flags.
     */
    public static int getAppType(Context context,String pkgName){
        PackageInfo packageInfo = getPackageInfo(context,pkgName);
        if (packageInfo == null)
            return TYPE_UNKNOWN;
        if (packageInfo.applicationInfo == null)
            return TYPE_UNKNOWN;
        
        if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
            return TYPE_SYSTEM;
        } else {
            return TYPE_USER;
        }
        
        
    }
    
    /**
     * 获得对应包名的包信息.
     * @param context
     * @return : 返回null说明参数无效或发生异常
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo pkgInfo = null;

        // Empty or null names and a null context return null without any query; an exception from
        // the lookup, such as NameNotFoundException for an unknown package, also gives null.
        if (TextUtils.isEmpty(packageName) || context == null) {
            return pkgInfo;
        }

        try {
            // Flags 0 ask for basic package info only, so signatures and components are not filled
            // in.
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (final Exception e) {
            return null;
        }

        return pkgInfo;
    }
    
    /**
     * 获取Home启动应用包名
     *
     * @param context Context
     * @return Default Launcher
     */
    public static String getHomePackageName(Context context) {
        if (context == null) {
            return null;
        }
        String homePkg = null;
        try {
            PackageManager pk = context.getPackageManager();
            if (pk == null) {
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            
            // MATCH_DEFAULT_ONLY limits resolution to activities that accept the default category,
            // as a default home app does.
            ResolveInfo resolveinfo = pk.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveinfo != null && resolveinfo.activityInfo != null &&
                    resolveinfo.activityInfo.packageName != null) {
                homePkg = resolveinfo.activityInfo.packageName;
                // When several launchers exist and none is the default, resolution lands on the
                // system chooser in the "android" package, which is reported as "" instead; null
                // remains when nothing resolves or an exception occurs.
                if
                       (homePkg.equals("android")) {
                    homePkg = "";
                }
            }
        } catch (Exception ex) {
        }
        return homePkg;
    }

}
