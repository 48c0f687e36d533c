package com.alterel.cleancloud.core.residual;

/**
 * The keys a question is looked up by, in the caches and in the cloud.
 */
public class QueryInnerData {

    /** a folder: md5 of the whole relative path, and the split form md5(first)+md5(second)+rest */
    public static class PathDigest {
        public String dirKey;
        public String splitHash;
    }

    /** a package: md5 of its name (lower-case hex) */
    public static class CloudPathDigest {
        public String pkgKey;
    }
}
