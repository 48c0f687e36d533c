package com.cmcm.download.task;

/**
 * The download manager's debug switch, the same one as com.cmcm.download.DownloadConfig.DEBUG.
 */
public class DownloadConfig {
    public static final boolean ENABLED = com.cmcm.download.DownloadConfig.DEBUG;
}
