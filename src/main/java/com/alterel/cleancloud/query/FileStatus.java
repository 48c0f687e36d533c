package com.alterel.cleancloud.query;

import java.util.Collection;

/**
 * What the clean cloud knows of a storage folder. queryResult: 0 not known yet, 1 nothing
 * (belongs to no app), 2 belongs to the packages in pkgs (or matching repkgs), 3 holds the
 * sub-folders in dirs, 5 holds sub-folders in the list form of IdListParser.parseDirList.
 */
public class FileStatus {
    public int dirId;
    public int queryResult;
    public int cleanType;
    public int contentType;
    public int cmType;
    /** sub-folders (relative paths) */
    public Collection dirs;
    /** owning package names */
    public Collection pkgs;
    /** owning package name patterns */
    public Collection repkgs;
    public ResidualDetail langInfo;
}
