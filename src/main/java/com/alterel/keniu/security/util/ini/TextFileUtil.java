/*
 * Reads a whole file as UTF-8 text and writes text back to a path. It turns a null path, a missing
 * file or an IOException into null or false instead of throwing. Each call's stream goes to
 * IOUtils.closeSilently in a finally block, whether the work succeeded or not.
 */
package com.alterel.keniu.security.util.ini;

import com.alterel.utilext.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file UTF-8 text reads and writes for IniFile.
 */
class TextFileUtil {

    /**
     * The file's text, or null when there is no path or the file cannot be read.
     */
    static String readText(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file's length when it is opened. The loop stops once the
            // buffer is full or read returns no more bytes. Only the first off bytes are decoded,
            // so a file that shrinks while being read yields its shorter text.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeSilently(in);
        }
    }

    /**
     * FileOutputStream replaces any old content, and null text writes an empty file. The result is
     * true only when the bytes were written without an IOException.
     */
    static boolean writeText(String path, String text) {
        if (path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeSilently(out);
        }
    }
}
