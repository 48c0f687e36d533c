/*
 * Compares the first signature of a given package with the first signature of the "android"
 * platform package. It returns true only when those two are equal, and false on a null context, a
 * null pi, missing signatures or any exception.
 */
package com.cmcm.boostsdk.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignatureUtils {
    
    /**
     * 判断应用签名是否与系统签名一致
     * 
     * @param context 上下文
     * @param pi 待检查的包信息
     * @return 签名一致时返回 true
     */
    public static boolean isSystemSigned(Context context, PackageInfo pi) {
        if (context == null) {
            return false;
        }

        try {
            // GET_SIGNATURES makes signatures available here; a pi fetched without it has null
            // signatures, so the result is false.
            PackageInfo sys = context.getPackageManager().getPackageInfo("android",
                    PackageManager.GET_SIGNATURES);

            if (pi != null
				    && pi.signatures != null
				    && sys.signatures != null
				    && sys.signatures[0] != null
				    && sys.signatures[0].equals(pi.signatures[0])) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
