/*
 * Extracts each entry of a zip file under a destination folder, creating folders as needed.
 * Returns true once every entry has been read or skipped.
 */
package com.alterel.security.accessibilitysuper.util;

import com.alterel.utilext.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip into a folder (entries that would land outside it are skipped).
 */
public final class ZipUtil {
    private ZipUtil() {
    }

    public static boolean unpackZip(String destDir, String zipPath) {
        if (destDir == null || zipPath == null || !new File(zipPath).isFile()) {
            return false;
        }
        File dest = new File(destDir);
        ZipInputStream in = null;
        try {
            // The trailing separator keeps a sibling such as /data/rulesX from passing the prefix
            // test for /data/rules.
            String root = dest.getCanonicalPath() + File.separator;
            in = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Entries whose resolved path escapes the folder, such as ../x, are skipped and do
                // not fail the unpack.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // read returns only the current entry's bytes and stops at that entry's end.
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (Exception e) {
            // Any I/O error returns false, and files already written stay in place.
            return false;
        } finally {
            IOUtils.closeSilently(in);
        }
    }
}
