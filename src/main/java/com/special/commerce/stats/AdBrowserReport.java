/*
 * Builds cm_ad_browser records that hold black-list, white-list and full package strings. The
 * constructor fills every field with empty text and version 1. reportBrowser replaces the three
 * package fields with cleaned, length-capped values before sending.
 */
package com.special.commerce.stats;

import android.text.TextUtils;

import com.special.kinfoc.InfocRecord;

public class AdBrowserReport extends InfocRecord{

    public AdBrowserReport() {
        super("cm_ad_browser");
        setupDefaults();
    }


    @Override
    public void setupDefaults() {
        setBlackFilter("");
        setWhiteFilter("");
        setAllPkg("");
        setVersion(1);
        setExt("");
    }


    public AdBrowserReport setBlackFilter(String v){
        putString("black_filter" ,v);
        return this;
    }

    public AdBrowserReport setWhiteFilter(String v){
        putString("white_filter" ,v);
        return this;
    }

    public AdBrowserReport setAllPkg(String v){
        putString("all_pkg" ,v);
        return this;
    }

    public AdBrowserReport setVersion(int v){
        putInt("version" ,v);
        return this;
    }

    public AdBrowserReport setExt(String v){
        putString("ext" ,v);
        return this;
    }

    public static void reportBrowser(String blackPkg, String whitePkg, String allPkg){

        // Null or empty inputs become empty strings, so the length checks below never see null.
        if(TextUtils.isEmpty(blackPkg)){
            blackPkg = "";
        }

        // A value longer than 50 characters keeps its first 49, so a 60-character list is sent as
        // 49 characters.
        if(blackPkg.length() > 50){
            blackPkg = blackPkg.substring(0,49);
        }

        if(TextUtils.isEmpty(whitePkg)){//取默认值
            whitePkg = "";
        }

        if(whitePkg.length() > 50){
            whitePkg = whitePkg.substring(0,49);
        }


        if(TextUtils.isEmpty(allPkg)){//取默认值
            allPkg = "";
        }

        // The combined package list has a larger cap: above 1000 characters it keeps its first
        // 999.
        if(allPkg.length() > 1000){
            allPkg = allPkg.substring(0,999);
        }
        new AdBrowserReport().setBlackFilter(blackPkg)
                .setWhiteFilter(whitePkg).setAllPkg(allPkg).report();
    }

}
