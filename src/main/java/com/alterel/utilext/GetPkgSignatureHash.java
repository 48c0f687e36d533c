/*
 * Computes the lower-case hex md5 of an installed package's first signing certificate. It asks the
 * package manager of the context given at construction and hashes the bytes through Md5Util.
 */
package com.alterel.utilext;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * The md5 of an installed package's signing certificate.
 */
public class GetPkgSignatureHash {
    private final Context mContext;

    public GetPkgSignatureHash(Context context) {
        mContext = context;
    }

    /**
     * Null when the package or its signature cannot be read.
     */
    public String calcCertMd5(String pkgName) {
        if (mContext == null || pkgName == null) {
            return null;
        }
        try {
            // An unknown package makes getPackageInfo throw NameNotFoundException, which the catch
            // below turns into null.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only the first signature is hashed, even when the package carries several.
            return Md5Util.getBytesMd5(signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }
}
