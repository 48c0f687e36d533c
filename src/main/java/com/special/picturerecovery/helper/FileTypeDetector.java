/*
 * Identifies an image type from a FileType array, first by file name suffix and then by the first
 * 12 bytes of the file. Header matching compares text against the hex of those bytes without
 * regard to case, and the first type in array order that matches wins.
 */
package com.special.picturerecovery.helper;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTypeDetector {

    /**
     * The possible extensions array that this detector can detect
     */
    private static final String[] extensions = {".jpg", ".png", ".jpeg", ".bmp", ".webp", ".wbmp"};

    /**
     * Get file type for a given file based on its name, falling back to its header bytes
     *
     * @param path the file path to be detect
     * @param exts the candidate file types
     * @return the detected  file type of the given file, or null
     */
    public static FileType detect(String path, FileType[] exts) {
        // A name match returns without opening the file; only files whose names match no type are
        // read.
        FileType ft = detectByName(new File(path), exts);
        if (ft != null) {
            return ft;
        }

        try {
            String header = readHeaderHex(path);
            if (header != null && header.length() > 0) {
                String uppercaseHeader = header.toUpperCase();
                for (FileType fileType : exts) {
                    // A type that requires an extension must also match at the end of the
                    // 24-character hex header, that is, in the last bytes of the 12 read.
                    if (uppercaseHeader.startsWith(fileType.getHeader().toUpperCase()) &&
                            (!fileType.requiresExtension() || uppercaseHeader.endsWith(fileType.getExtension().toUpperCase()))) {
                        return fileType;
                    }
                }
            }
        } catch (IOException e) {
            // ignore
        }

        return null;
    }

    /**
     * Gives each thread its own Options with inJustDecodeBounds set, so a decode with them reports
     * only the image size and allocates no pixels.
     */
    private static final ThreadLocal<BitmapFactory.Options> optionsCache = new ThreadLocal<BitmapFactory.Options>() {

        @Override
        protected BitmapFactory.Options initialValue() {
            return createOptions();
        }

        protected BitmapFactory.Options createOptions() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            return options;
        }
    };

    private static String readHeaderHex(String path) throws IOException {
        byte[] b = new byte[12];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // A single read may fill fewer than 12 bytes, and the rest stay zero; a 4-byte file
            // yields a header ending in 16 "0" characters.
            in.read(b, 0, b.length);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return toHex(b);
    }

    public static String toHex(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            // Masking turns a signed byte into 0 to 255: byte -1 becomes 255, giving "ff", and
            // byte 10 gives "a", padded to "0a".
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static FileType detectByName(File file, FileType[] exts) {
        if (file == null || !file.isFile()) {
            return null;
        }

        String name = file.getName().toUpperCase();
        for (FileType fileType : exts) {
            // The name is uppercased and compared with "." plus name(), so a type whose name() is
            // JPG matches photo.jpg but not photo.jpeg.
            if (name.endsWith("." + fileType.name())) {
                return fileType;
            }
        }

        return null;
    }
}
