/*
 * Works out where the shipped high-frequency residual database lives, under a cm_cleancloud folder
 * in the configured root directory.
 */
package com.alterel.cleancloud.core.residual;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.core.base.CleanCloudReadOnlyHighFreqDB;

import java.io.File;

/**
 * The residual high-frequency data: root/cm_cleancloud/residual_highfreq.db.
 */
final class ResidualHighFreqDbInfo implements CleanCloudReadOnlyHighFreqDB.DbInfo {
    static final String DB_NAME = "residual_highfreq.db";

    private final String path;

    private ResidualHighFreqDbInfo(String path) {
        this.path = path;
    }

    static ResidualHighFreqDbInfo get(CleanCloudConfig config) {
        String root = config == null ? null : config.getRootDir();
        // A null config or root directory yields a null path rather than a relative one; a root of
        // /data/x gives /data/x/cm_cleancloud/residual_highfreq.db.
        return new ResidualHighFreqDbInfo(root == null ? null
                : root + File.separator + "cm_cleancloud" + File.separator + DB_NAME);
    }

    @Override
    public String getPath() {
        return path;
    }
}
