package com.alterel.cleancloud.query;

/**
 * A folder a package leaves behind: dir as the cloud names it, path as mapped onto this
 * storage, whether it exists, and the folder question asked about it.
 */
public class ChildResult {
    public String dir;
    public int pkgId;
    public String path;
    public boolean exists;
    public FileResult fileResult;
}
