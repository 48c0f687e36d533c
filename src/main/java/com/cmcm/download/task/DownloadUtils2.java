package com.cmcm.download.task;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cmcm.download.model.OutputFile;
import com.drarivik.cloudconfig.util.NetworkUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Destination files of DownloadThread. Downloads go to the app's external Download folder, where
 * DownloadThread also keeps its offset files.
 */
public class DownloadUtils2 {

    public static Random random = new Random(SystemClock.uptimeMillis());

    private static final Pattern DISPOSITION_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /**
     * Creates a new file for a download. Its name is the hint, else the Content-Disposition file
     * name, else the last segment of Content-Location or of the URL; characters outside
     * [A-Za-z0-9._-] become '_', the MIME type's extension is added when the name has none, and
     * "-1", "-2"... are added before it while the name is taken. Returns an OutputFile with a null
     * stream and status 498 when the folder has less room than contentLength.
     *
     * @throws FileNotFoundException when there is no download folder or the file cannot be made
     */
    public static OutputFile createOutputFile(Context context, String url, String hint, String contentDisposition,
                                              String contentLocation, String mimeType, int destination,
                                              int contentLength) throws FileNotFoundException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new FileNotFoundException("no download folder");
        }
        if (contentLength > 0 && dir.getUsableSpace() < contentLength) {
            return new OutputFile(null, null, 498);
        }
        String name = hint;
        if (TextUtils.isEmpty(name) && contentDisposition != null) {
            Matcher m = DISPOSITION_NAME.matcher(contentDisposition);
            if (m.find()) {
                name = m.group(1);
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = lastSegment(contentLocation);
        }
        if (TextUtils.isEmpty(name)) {
            name = lastSegment(url);
        }
        if (TextUtils.isEmpty(name)) {
            name = "down_" + System.currentTimeMillis();
        }
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        if (ext.isEmpty() && mimeType != null) {
            String known = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if ("application/vnd.android.package-archive".equals(mimeType)) {
                known = "apk";
            }
            if (known != null) {
                ext = "." + known;
            }
        }
        File file = new File(dir, base + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "-" + i + ext);
        }
        return new OutputFile(file.getPath(), new FileOutputStream(file), 0);
    }

    private static String lastSegment(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Whether a stored destination path may be resumed: a file inside the download folder.
     */
    public static boolean isValidApk(String path, Context context) {
        File dir = context == null ? null : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            return new File(path).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil2.isNetworkAvailable(context);
    }
}
