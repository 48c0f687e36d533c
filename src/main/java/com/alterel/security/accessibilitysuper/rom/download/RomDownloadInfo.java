package com.alterel.security.accessibilitysuper.rom.download;

/**
 * What the config service offers: the ROM rules zip's address, md5 and version.
 */
public class RomDownloadInfo {
    private final String url;
    private final String md5;
    private final int version;

    public RomDownloadInfo(String url, String md5, int version) {
        this.url = url;
        this.md5 = md5;
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public int getVersion() {
        return version;
    }
}
