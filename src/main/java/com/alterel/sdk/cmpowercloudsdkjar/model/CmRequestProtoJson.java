package com.alterel.sdk.cmpowercloudsdkjar.model;

import com.alterel.sdk.cmtalker.model.CmObject;
import com.alterel.sdk.cmtalker.model.CmObjectList;

/**
 * One power cloud query: the packages, the device model and the Android API level.
 */
public class CmRequestProtoJson extends CmObject {
    public void setPs(CmObjectList<CmPackageStatus> packages) { put("ps", packages.getInnerJSONArray()); }
    public void setM(String model) { put("m", model); }
    public void setA(int apiLevel) { put("a", apiLevel); }
}
