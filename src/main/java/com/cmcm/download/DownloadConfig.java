/*
 * Holds the download package's debug flag, which parses to true.
 */
package com.cmcm.download;

public final class DownloadConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("true");

}
