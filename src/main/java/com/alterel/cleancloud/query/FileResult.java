package com.alterel.cleancloud.query;

/**
 * One folder question and its answer. dirName is the folder relative to the storage root;
 * resultSource: 1 the cloud answered now, 2 the shipped high-frequency data, 3 the local cache;
 * errorCode is non-zero when the question could not be answered.
 */
public class FileResult {
    public String dirName;
    public String language;
    /** the folder's keys: a QueryInnerData.PathDigest */
    public Object innerData;
    public int errorCode;
    public int resultSource;
    public boolean expired;
    public FileStatus status;
}
