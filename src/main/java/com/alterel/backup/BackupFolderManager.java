package com.alterel.backup;

import java.io.File;
import java.util.Locale;

/**
 * Tells the folders where the user keeps backups, whose files the APK scan may leave alone.
 */
public class BackupFolderManager {
    private static final String[] BACKUP_FOLDER_NAMES = {"backup", "backups"};
    private static final BackupFolderManager INSTANCE = new BackupFolderManager();

    public static BackupFolderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a folder on the path is named like a backup folder.
     */
    public boolean isBackupPath(String path) {
        if (path == null) {
            return false;
        }
        for (String part : path.split(File.separator)) {
            String lower = part.toLowerCase(Locale.US);
            for (String name : BACKUP_FOLDER_NAMES) {
                if (lower.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
