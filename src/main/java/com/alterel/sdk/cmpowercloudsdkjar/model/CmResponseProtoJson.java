package com.alterel.sdk.cmpowercloudsdkjar.model;

import com.alterel.sdk.cmtalker.model.CmObject;
import com.alterel.sdk.cmtalker.model.CmObjectList;

/**
 * The power cloud's answer: one rule for each package it knows.
 */
public class CmResponseProtoJson extends CmObject {
    public CmObjectList<CmPackageRule> getS() { return getList("s", CmPackageRule.class); }
}
