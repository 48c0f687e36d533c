package com.alterel.cleancloud;

/**
 * The cache questions to the clean cloud: for a package (asked by the md5 of its name), where
 * its cache lives on the storage. core.cache.CacheManager asks them.
 */
public interface CacheCloudQuery {

    /**
     * One place the cloud names: path relative to the storage root (a plain path, or with
     * regexType 1 one regular expression per folder level), info its description, category,
     * action and showType how it is shown and cleaned, rootDir which root it is under (0 the
     * shared storage), checkTime days before it counts, matchType how to match.
     */
    class PathInfo {
        public int matchType;
        public int checkTime;
        public int category;
        public int action;
        public String path;
        public String info;
        public int rootDir;
        public int regexType;
        public int showType;
    }

    /** where an answer stands: index its place (0 none), state 1 nothing known, 3 places given */
    class QueryResult {
        public int index;
        public int state;
    }

    /**
     * One question and its answer: pkgName asked, innerData the core.cache.ItemGroups (its
     * checksum the md5 of the name before, the places after), errorCode non-zero when unanswered.
     */
    class QueryData {
        public String pkgName;
        public Object innerData;
        public int errorCode;
        public QueryResult result;
        public boolean fromCache;
        public int resultType;
    }

    /** asked between folders while looking for the places; true stops the search */
    interface ScanStopper {
        boolean isStopped();
    }
}
