/*
 * Returns the text after a path's last slash, or the whole string when it has none; null or empty
 * input gives null.
 */
package com.cmcm.ad.data.file;

import android.text.TextUtils;

/**
 * 获取文件名
 */

public class FileNames {

    public static String getFileName(String whole){
        if(!TextUtils.isEmpty(whole)){
            int start = whole.lastIndexOf("/")+1;
            return whole.substring(start);
        }
        return null;
    }
}
