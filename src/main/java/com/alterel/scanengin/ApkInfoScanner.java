/*
 * Turns a queued file into an APKModel. It reads the archive through PackageManager, then looks up
 * the installed package of the same name to set the type and install status. init must run before
 * parse, because it fetches the PackageManager. After stop or release, parse returns null; release
 * also drops the manager, so init is needed to use the scanner again. The flags are volatile, so
 * another thread can stop a scan in progress.
 */
package com.alterel.scanengin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alterel.model.APKModel;
import com.alterel.model.FileItem;

import java.io.File;

/**
 * Reads an APK file's package and compares it with what is installed.
 */
public class ApkInfoScanner {
    private final Context context;
    private PackageManager packageManager;
    private volatile boolean stopped = false;
    private volatile boolean released = false;

    public ApkInfoScanner(Context context) {
        this.context = context;
    }

    public void init() {
        packageManager = context.getPackageManager();
        stopped = false;
        released = false;
    }

    /**
     * The model of the file, or null when it is no readable APK (or the scanner was stopped).
     */
    public APKModel parse(FileItem item) {
        // Any of these makes the file count as no readable APK.
        if (stopped || released || item == null || item.getFile() == null || packageManager == null) {
            return null;
        }
        File file = item.getFile();
        PackageInfo archive;
        try {
            // Flags 0 ask only for the basic package fields. An exception, as from a damaged file,
            // is handled like a null answer.
            archive = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        } catch (Exception e) {
            archive = null;
        }
        if (archive == null || archive.packageName == null) {
            return null;
        }
        APKModel model = new APKModel();
        model.setPath(file.getAbsolutePath());
        model.setFileName(file.getName());
        model.setSize(file.length());
        model.setModifyTime(file.lastModified());
        model.setPackageName(archive.packageName);
        model.setVersion(archive.versionName);
        model.setVersionCode(archive.versionCode);
        String title = null;
        ApplicationInfo app = archive.applicationInfo;
        if (app != null) {
            // Pointing sourceDir and publicSourceDir at the file lets loadLabel read the label
            // from the archive's own resources.
            app.sourceDir = file.getAbsolutePath();
            app.publicSourceDir = file.getAbsolutePath();
            try {
                CharSequence label = app.loadLabel(packageManager);
                title = label == null ? null : label.toString();
            } catch (Exception e) {
                title = null;
            }
        }
        // The package name is the title when no label could be loaded.
        model.setTitle(title != null ? title : archive.packageName);

        PackageInfo installed;
        try {
            installed = packageManager.getPackageInfo(archive.packageName, 0);
        } catch (Exception e) {
            installed = null;
        }
        if (installed == null) {
            model.setType(APKModel.TYPE_NOT_INSTALLED);
            model.setInstalledByApkName(false);
        } else {
            model.setType(APKModel.TYPE_INSTALLED);
            model.setInstalledByApkName(true);
            // Equal codes count as installed: installed 42 and APK 42 gives
            // STATUS_INSTALLED_SAME_OR_NEWER, while APK 43 gives STATUS_APK_NEWER.
            model.setApkInstallStatus(installed.versionCode >= archive.versionCode
                    ? APKModel.STATUS_INSTALLED_SAME_OR_NEWER : APKModel.STATUS_APK_NEWER);
        }
        return model;
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        released = true;
        packageManager = null;
    }

    public boolean isReleased() {
        return released;
    }
}
