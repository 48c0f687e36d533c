package com.alterel.sdk.cmpowercloudsdkjar.model;

import com.alterel.sdk.cmtalker.model.CmObject;

/**
 * The power cloud's rule for one package, as it answers it.
 */
public class CmPackageRule extends CmObject {
    /** md5 of the package name the rule is for */
    public String getM() { return getString("m"); }
    /** process code: 1 keep (white), 2 and 3 clean, 4 clean unless protected, 5 control */
    public int getP() { return getInt("p"); }
    /** app type */
    public int getT() { return getInt("t"); }
}
