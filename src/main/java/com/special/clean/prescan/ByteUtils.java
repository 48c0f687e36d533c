/*
 * Helpers for display: grouping a digit string with commas, turning a byte count into a short size
 * with a unit, reading the status bar height and setting an ImageView background on old and new
 * API levels. All methods are static and share no state. formatFileSize passes its count of
 * divisions by 1024 to getSizeUnit to choose the unit name.
 */
package com.special.clean.prescan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import java.text.DecimalFormat;

public class ByteUtils {


    public static String formatThousands(String num) {
        String reversed = new StringBuilder(num).reverse().toString();
        // A lone "0" is returned at once, without grouping.
        if (reversed.equals("0")) {
            return reversed;
        }
        String grouped = "";
        // 倒序后每三位加一个逗号
        for (int i = 0; i < reversed.length(); i++) {
            // Each pass takes the next three reversed digits: "1234567" reversed is "7654321", and
            // the passes add "765,", then "432,", then the short remainder "1".
            int start = i * 3;
            int end = start + 3;
            if (end > reversed.length()) {
                grouped += reversed.substring(start, reversed.length());
                break;
            }
            grouped += reversed.substring(start, end) + ",";
        }
        // A trailing comma appears when the length is a multiple of three, because the last pass
        // then appends an empty remainder.
        String trimmed = grouped.endsWith(",") ? grouped.substring(0, grouped.length() - 1) : grouped;
        String result = new StringBuilder(trimmed).reverse().toString();
        // 去掉最后一个逗号
        return result.substring(0, result.lastIndexOf(",")) + result.substring(result.lastIndexOf(",") + 1, result.length());
    }


    public static String formatFileSize(float fileS, boolean hasKB){
        if (fileS == 0) {
            return "0 byte";
        }
        int index = 0;
        DecimalFormat df = new DecimalFormat("0.0");// 保留一位小数
        DecimalFormat df2 = new DecimalFormat("0.00");// 保留两位小数
        // The loop always divides at least once, so 500 bytes becomes 0.49 KB. It stops once the
        // value is 1024 or less, so 5,000,000 becomes 4.77 with index 2, giving MB.
        do {
            index++;
            fileS = fileS/1024;
        } while (fileS > 1024);

        if(hasKB){
            String fileSizeString;

            // Decimals shrink as the number grows: two decimals below 10, one below 100, and none
            // from 100 up, where the int cast truncates. Negative input falls to the last branch,
            // which adds no unit.
            if (0 < fileS && fileS < 10) {
                fileSizeString = df2.format(fileS) + " " + getSizeUnit(index);
            } else if (10 <= fileS && fileS < 100) {
                fileSizeString = df.format(fileS)+ " " + getSizeUnit(index);
            } else if (100 <= fileS){
                fileSizeString =  (int)fileS + " " + getSizeUnit(index);
            } else {
                fileSizeString = df2.format(fileS);
            }

            return fileSizeString;
        }

        // Without hasKB only the two-decimal number is returned, with no unit.
        return df2.format(fileS);
    }

    public static String getSizeUnit(int index){
        if(1 == index){
            return "KB";
        }

        if(2 == index){
            return "MB";
        }

        if(3 == index){
            return "GB";
        }

        return "byte";
    }

    /**
     * Looks up the platform dimen by name; if the lookup finds no id, the height stays 0.
     */
    public static int getStatusBarHeight(Context context){
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    
    /**
     * setBackground only exists from API 16, so older versions use setBackgroundDrawable.
     */
    public static void setBackgroundCompat(ImageView imageView, Drawable drawable){
        if(Build.VERSION.SDK_INT < 16){
            imageView.setBackgroundDrawable(drawable);
        } else {
            imageView.setBackground(drawable);
        }
    }

    

}
