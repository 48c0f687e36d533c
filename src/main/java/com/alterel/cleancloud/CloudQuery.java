package com.alterel.cleancloud;

import com.alterel.cleancloud.core.residual.ExcludedPathSource;
import com.alterel.cleancloud.core.residual.FileListener;
import com.alterel.cleancloud.core.residual.QuerySummary;
import com.alterel.cleancloud.core.residual.ResidualHandler;
import com.alterel.cleancloud.query.FileResult;
import com.alterel.cleancloud.query.ResidualDetail;
import com.alterel.cleancloud.query.ResidualResult;

import java.util.Collection;

/**
 * The residual questions to the clean cloud (core.residual.ResidualQueryImpl): which packages a
 * storage folder belongs to (folders relative to the root path, asked by queryFiles, answered
 * with FileResults) and which folders a package leaves (queryResiduals, answered with
 * ResidualResults). Answers are cached locally; initialize() before asking, uninitialize() when
 * done.
 */
public interface CloudQuery {
    boolean initialize();

    void uninitialize();

    void cleanup();

    void restart();

    /** the storage root the folders are relative to */
    boolean setRootPath(String path);

    String getRootPath();

    boolean setLanguage(String lang);

    String getLanguage();

    String getLocale();

    boolean setExcludedPathSource(ExcludedPathSource source);

    void clearPathCache();

    QuerySummary getQuerySummary();

    boolean queryFiles(Collection paths, FileListener listener, boolean inclusive, boolean wait);

    boolean queryResiduals(Collection pkgNames, ResidualHandler handler, boolean inclusive, boolean warm);

    Collection queryResidualsSync(Collection pkgNames, boolean allowCloud, long timeout);

    ResidualResult queryResidualSync(String pkgName, boolean inclusive, long timeout);

    int cleanResults(long size, boolean inclusive);

    /** the cached answers for parent (and with recurse its ancestors) that name owners */
    FileResult[] queryDirs(String parent, boolean recurse, boolean cloud, String lang);

    ResidualDetail getResidualDetail(int type, String residual);

    /** done with the query */
    default void release() {
        uninitialize();
    }
}
