package com.alterel.cleancloud.core.residual;

import java.util.List;

/**
 * What the clean cloud knows of a package. queryResult: 0 not known yet, 1 the package leaves
 * nothing, 3 it leaves the folders in dirs (ChildResult).
 */
public class GroupStatus {
    public int pkgId;
    public int queryResult;
    public List dirs;
}
