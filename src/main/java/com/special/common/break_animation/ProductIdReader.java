/*
 * Reads an integer product ID from the app's manifest meta-data key PRODUCT_ID and caches it in a
 * static field on the first read that gets that far. Every isProduct check and getProductIdText
 * call goes through getProductId, so each one compares against or formats the same cached value.
 */
package com.special.common.break_animation;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.special.base.application.BaseApplication;

public class ProductIdReader {
    /**
     * -1 means not yet read; while it stays -1 each call to getProductId tries the lookup again.
     */
    public static int cachedProductId = -1;

    public static int getProductId(){
        // Without an application context no lookup is tried and -1 comes back, so every isProduct
        // check is false until a later call succeeds.
        if (cachedProductId == -1 && BaseApplication.getAppContext() != null){
            try{
                PackageManager manager = BaseApplication.getAppContext().getPackageManager();
                ApplicationInfo  localAppInfo = manager.getApplicationInfo(BaseApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                if (localAppInfo != null) {
                    if (localAppInfo.metaData != null) {
                        // A manifest without the key gives 201, so isProduct201 is true by
                        // default; when the meta-data bundle itself is null the cache stays -1.
                        cachedProductId = localAppInfo.metaData.getInt("PRODUCT_ID", 201);
                    }
                }
            }catch (PackageManager.NameNotFoundException ne){
                // On a failed package lookup the cache is left at -1 and returned as is.
                ne.printStackTrace();
            }
            return cachedProductId;
        }else {
            return cachedProductId;
        }
    }

    public static boolean isProduct201(){
        return getProductId() == 201;
    }

    public static boolean isProduct124(){
        return getProductId() == 124;
    }

    public static boolean isProduct125(){
        return getProductId() == 125;
    }

    public static boolean isProduct126(){
        return getProductId() == 126;
    }

    public static boolean isProduct120(){
        return getProductId() == 120;
    }

    public static boolean isProduct118(){
        return getProductId() == 118;
    }

    public static boolean isProduct122(){
        return getProductId() == 122;
    }

    public static boolean isProduct127(){
        return getProductId() == 127;
    }

    public static boolean isProduct202(){
        return getProductId() == 202;
    }

    public static boolean isProduct128(){
        return getProductId() == 128;
    }

    public static boolean isProduct129(){
        return getProductId() == 129;
    }

    public static boolean isProduct130(){
        return getProductId() == 130;
    }

    public static boolean isProduct131(){
        return getProductId() == 131;
    }

    public static boolean isProduct132(){
        return getProductId() == 132;
    }

    public static boolean isProduct135(){
        return getProductId() == 135;
    }

    public static boolean isProduct133(){
        return getProductId() == 133;
    }

    public static boolean isProduct136(){
        return getProductId() == 136;
    }

    public static boolean isProduct137() {
        return getProductId() == 137;
    }

    public static boolean isProduct138() {
        return getProductId() == 138;
    }

    public static boolean isProduct139() {
        return getProductId() == 139;
    }

    public static boolean isProduct150() {
        return getProductId() == 150;
    }

    /**
     * Gives "-1" when no ID could be read.
     */
    public static String getProductIdText(){
        return String.valueOf(getProductId());
    }
}
