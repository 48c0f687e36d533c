package com.alterel.cleancloud;

import android.content.Context;

/**
 * Settings of the clean cloud queries: the app's context, the folder their data lives under,
 * the query key pair, whether the backup addresses are used and whether counters are logged.
 */
public class CleanCloudConfig {
    /** placeholder key pair of the query service (kept as the first commit names them) */
    public static final String DEFAULT_QUERY_KEY = "YOUR_QUERY_KEY";
    public static final String DEFAULT_QUERY_SECRET = "YOUR_QUERY_SECRET";

    private final Context context;
    private String rootDir;
    private boolean backupUrls;
    private boolean reportEnabled = true;
    private String queryKey = DEFAULT_QUERY_KEY;
    private String querySecret = DEFAULT_QUERY_SECRET;

    public CleanCloudConfig(Context context) {
        this.context = context == null ? null
                : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        if (this.context != null) {
            rootDir = this.context.getFilesDir().getAbsolutePath();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public boolean useBackupUrls() {
        return backupUrls;
    }

    public void setUseBackupUrls(boolean backup) {
        backupUrls = backup;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    public String getQueryKey() {
        return queryKey;
    }

    public String getQuerySecret() {
        return querySecret;
    }

    public void setQueryKeys(String key, String secret) {
        queryKey = key;
        querySecret = secret;
    }
}
