package com.alterel.sdk.cmpowercloudsdkjar.model;

import com.alterel.sdk.cmtalker.model.CmObject;

/**
 * What the power cloud is told about one running package.
 */
public class CmPackageStatus extends CmObject {
    /** md5 of the package name */
    public void setP(String pkgMd5) { put("p", pkgMd5); }
    /** version code */
    public void setV(int versionCode) { put("v", versionCode); }
    /** md5 of the signing certificate */
    public void setC(String certMd5) { put("c", certMd5); }
    /** oom adj */
    public void setO(byte oomAdj) { put("o", (int) oomAdj); }
    /** seconds since the app was last opened */
    public void setU(long seconds) { put("u", seconds); }
    /** status code (account, audio, gps, system and scene bits) */
    public void setS(long status) { put("s", status); }
    public long getS() { return getLong("s"); }
    /** plain package name */
    public void setPn(String pkgName) { put("pn", pkgName); }
}
