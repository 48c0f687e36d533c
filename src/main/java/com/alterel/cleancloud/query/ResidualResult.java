package com.alterel.cleancloud.query;

import com.alterel.cleancloud.core.residual.GroupStatus;

/**
 * One package question (which folders does this package leave?) and its answer. resultSource
 * and errorCode as for FileResult; queriedCloud says the cloud was asked.
 */
public class ResidualResult {
    public String pkgName;
    public String language;
    /** the package's key: a QueryInnerData.CloudPathDigest */
    public Object innerData;
    public int errorCode;
    public int resultSource;
    public boolean expired;
    public boolean fromRepkgCache;
    public boolean queriedCloud;
    public GroupStatus status;
}
