/*
 * Holds one APK found on storage as plain mutable fields. ApkInfoScanner fills in the path, name,
 * size, time, package, version, title and the comparison with the installed app. The natural order
 * is by title, ignoring case, so sorting a list puts the files in alphabetical order.
 */
package com.alterel.model;

/**
 * An APK file found on the storage: what it holds and whether it is suggested for deleting.
 * Sorted by title.
 */
public class APKModel implements Comparable<APKModel> {
    /** type of an APK whose app is installed */
    public static final int TYPE_INSTALLED = 1;
    /** type of an APK whose app is not installed, or that cannot be read */
    public static final int TYPE_NOT_INSTALLED = 4;
    /** install status: the installed app is the same version or newer */
    public static final int STATUS_INSTALLED_SAME_OR_NEWER = 1;
    /** install status: the APK is newer than the installed app */
    public static final int STATUS_APK_NEWER = 2;

    private String title;
    private String fileName;
    private String path;
    private String packageName;
    private String version;
    /**
     * ApkInfoScanner compares this code with the installed package's versionCode to choose
     * apkInstallStatus.
     */
    private int versionCode;
    private long size;
    private long modifyTime;
    /**
     * Defaults to TYPE_NOT_INSTALLED, so a model never checked against the package manager counts
     * as an uninstalled APK.
     */
    private int type = TYPE_NOT_INSTALLED;
    /**
     * 0 means no comparison was made. ApkInfoScanner sets STATUS_INSTALLED_SAME_OR_NEWER or
     * STATUS_APK_NEWER only when the package is installed.
     */
    private int apkInstallStatus = 0;
    private int displayType = 0;
    private int apkFoundPriority = 0;
    private boolean checked = false;
    private boolean broken = false;
    private boolean backup = false;
    /**
     * Starts true, so an APK is shown unless setIsDisplay(false) is called.
     */
    private boolean display = true;
    private boolean installedByApkName = false;
    private boolean uninstalledNewDL = false;
    private boolean inUserFolder = false;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }

    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    public long getModifyTime() { return modifyTime; }
    public void setModifyTime(long modifyTime) { this.modifyTime = modifyTime; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public int getApkInstallStatus() { return apkInstallStatus; }
    public void setApkInstallStatus(int status) { this.apkInstallStatus = status; }

    public int getDisplayType() { return displayType; }
    public void setDisplayType(int displayType) { this.displayType = displayType; }

    public int getApkFoundPriority() { return apkFoundPriority; }
    public void setApkFoundPriority(int priority) { this.apkFoundPriority = priority; }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    public boolean isBroken() { return broken; }
    public void setBroken(boolean broken) { this.broken = broken; }

    public boolean isBackup() { return backup; }
    public void setIsBackup(boolean backup) { this.backup = backup; }

    public boolean isDisplay() { return display; }
    public void setIsDisplay(boolean display) { this.display = display; }

    public boolean isInstalledByApkName() { return installedByApkName; }
    public void setInstalledByApkName(boolean installed) { this.installedByApkName = installed; }

    public boolean isUninstalledNewDL() { return uninstalledNewDL; }
    public void setIsUninstalledNewDL(boolean value) { this.uninstalledNewDL = value; }

    /**
     * Nothing sets the flag back to false once SetCurrentApkIsInUserFolder has been called on this
     * instance.
     */
    public boolean IsInUserFilterFolder() { return inUserFolder; }
    public void SetCurrentApkIsInUserFolder() { this.inUserFolder = true; }

    @Override
    public int compareTo(APKModel other) {
        // A null title on either side, or a null other, compares as the empty string, so it sorts
        // before any titled model. For example, null vs "Maps" is negative, and "maps" vs "Maps"
        // is 0.
        String a = title == null ? "" : title;
        String b = other == null || other.title == null ? "" : other.title;
        return a.compareToIgnoreCase(b);
    }
}
