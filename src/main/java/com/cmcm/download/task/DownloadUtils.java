/*
 * Helpers behind the download flow. startDownload takes a user request for a package, asks
 * DownloadKind for the package's task code, and then enqueues, pauses, resumes, installs or only
 * reports, sending a DownloadReporter event on most paths. enqueueDownload packs the package
 * details into a JSON extra that getJsonInt and getJsonString later read back from stored rows.
 * createOutputFile and isInDownloadFolder handle destination files in the app's external Download
 * folder, and the remaining methods derive file names and MIME types from URLs.
 */
package com.cmcm.download.task;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cmcm.download.DownloadManager;
import com.cmcm.download.framework.DownloadDb;
import com.cmcm.download.framework.DownloadRequest;
import com.cmcm.download.framework.DownloadService;
import com.cmcm.download.model.DownloadState;
import com.cmcm.download.model.OutputFile;
import com.cmcm.download.report.DownloadReporter;
import com.drarivik.cloudconfig.util.NetworkUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtils {

    public static boolean enabled = true;

    /**
     * Returns the given value when it is non-empty. Otherwise it returns the ext2 entry of the
     * earlier record's extra (null when that entry is absent), or an empty string when there is no
     * earlier record. startDownload passes its extra here, so a restart keeps the previous ext2.
     */
    private static String resolveTitle(DownloadState old, String title) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        if (old == null || TextUtils.isEmpty(old.getExtra())) {
            return "";
        }

        return getJsonString(old.getExtra(), "ext2");
    }

    public static void startDownload(String title, String pkgName, String url,
            String iconUrl, byte fromType, boolean resume, boolean wifiOnly,
            String extra, int hintSize) {
        // Title, package, url and icon URL must all be non-empty, or the call does nothing.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(pkgName) || TextUtils
                .isEmpty(url) || TextUtils.isEmpty(iconUrl)) {
            return;
        }

        // The stored record is read before the type check so the branches below can delete, pause,
        // resume or install it; branches 1, 2, 4 and 5 do nothing when it is null.
        DownloadState info = DownloadDb.queryByApkId(null, pkgName, true);

        // An installed package yields 5 whatever the stored record says.
        int type = DownloadKind.getTaskTypeForPackage(pkgName);
        // Codes 0 and 3 both start over: any old record is deleted first, then a new one is
        // enqueued with the file name taken from the URL as its hint.
        switch (type) {
        case 0: // 没有开始的任务
        case 3:
            if (info != null) {
                DownloadManager.getInstance().deleteDownload(info.getUri());
            }

            enqueueDownload(title,
                    url,
                    fileNameFromUrl(url),
                    pkgName,
                    iconUrl,
                    fromType,
                    resume,
                    wifiOnly,
                    resolveTitle(info, extra));

            // The report code distinguishes a first start (1) from a restart of code 3 (21).
            int reportType = 1;
            if (type == 3)
                reportType = 21;

            int reportSize = hintSize;

            // A stored record with a positive size overrides the caller's estimate; for example,
            // hint 5 and stored 7 report 7.
            if (info != null && info.getTotalMegabytes() > 0) {
                reportSize = info.getTotalMegabytes();
            }

            new DownloadReporter().report(pkgName, title, (byte) reportType, 0,
                    reportSize,
                    (byte) 0, fromType, fromType);

            // The event info comes from the caller's extra, not the stored one, and is null when
            // that extra is empty or lacks the key.
            String event_rpt_info = DownloadUtils.getJsonString(extra,
                    "game_algorithm_rpt_info");
            DownloadManager.getInstance().notifyEvent(event_rpt_info);
            break;

        case 1: // 下载中
            if (info != null) {
                // The original source is read back from the stored extra, defaulting to 0, and
                // narrowed to a byte for the report.
                int source = getJsonInt(info.getExtra(), "source", 0);
                new DownloadReporter().report(pkgName, title, (byte) 2, 0,
                        info.getTotalMegabytes(),
                        (byte) 0, (byte) source, fromType);
                DownloadDb.pause(null, info.getUri(), true);
            }
            break;

        case 2: // 暂停
            if (info != null) {
                int source = getJsonInt(info.getExtra(), "source", 0);
                new DownloadReporter().report(pkgName, title, (byte) 3, 0,
                        info.getTotalMegabytes(),
                        (byte) 0, (byte) source, fromType);
                // The service is started before the record is resumed, and the resume uses this
                // call's wifiOnly.
                DownloadService.startService(null, 0);
                DownloadDb.resume(null, info.getUri(), wifiOnly, true);
            }
            break;

        case 4: // 下载完成，安装
            if (info != null) {
                int source = getJsonInt(info.getExtra(), "source", 0);

                // Installs from the stored file path; this branch sends no report itself.
                DownloadManager.installApk(
                        AppInitializer.getAppContext(),
                        info.getPath(),
                        pkgName,
                        title, (byte) source, fromType);
            }

            break;

        case 5: // 已安装
            if (info != null) {
                int source = getJsonInt(info.getExtra(), "source", 0);
                new DownloadReporter().report(pkgName, title, (byte) 8, 0,
                        info.getTotalMegabytes(),
                        (byte) 0, (byte) source, fromType);
                // An installed package only produces a report and a progress notice; the record is
                // kept.
                DownloadManager.getInstance().notifyProgress(pkgName);
            }
            break;
        }
    }

    /**
     * Builds the JSON extra stored with the download and queues a visible request. The same empty
     * checks as startDownload apply, and the file name hint is also required.
     */
    private static void enqueueDownload(final String title, final String url,
            final String hint, final String pkgName, final String iconUrl,
            final int fromType, final boolean resume, final boolean wifiOnly,
            final String extra) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(hint) || TextUtils.isEmpty(iconUrl)) {
            return;
        }

        String ext = null;

        if (!TextUtils.isEmpty(pkgName)) {
            try {
                JSONObject j = new JSONObject();
                j.put("pkg_name", pkgName);
                j.put("icon_url", iconUrl);
                j.put("title", title);
                // source and page both receive fromType, and force_resume_download is stored as a
                // boolean that getJsonString later returns as text.
                j.put("source", fromType);
                j.put("page", fromType);
                j.put("force_resume_download", resume);
                j.put("user_op", 2);
                j.put("ext2", extra);
                // If building the JSON fails, ext stays null and the request is queued without an
                // extra.
                ext = j.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        DownloadRequest request = new DownloadRequest(url);
        request.setHint(hint);
        request.setOnlyWifi(wifiOnly);
        request.setVisible(true);
        request.setExtra(ext);

        DownloadManager.getInstance().addDownload(request, null);
    }

    public static String fileNameFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.substring(url.lastIndexOf("/") + 1);
        } else {
            return String.valueOf("down_" + System.currentTimeMillis());
        }
    }

    /**
     * A non-empty URL with no recognisable file name is taken to be an APK; otherwise the
     * extension lookup decides, and an unknown extension gives an empty string.
     */
    public static String getMimeType(String url) {
        if (!TextUtils.isEmpty(url)) {
            String download = findKnownFileName(url);
            if (TextUtils.isEmpty(download)) {
                return "application/vnd.android.package-archive";
            }
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension);
        return mime == null ? "" : mime;
    }

    private static String findKnownFileName(String str) {
        try {
            String filters = "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc";
            String pFileName = "[\\w]+[\\.](" + filters + ")";
            Pattern fileNamePtn = Pattern.compile(pFileName);
            Matcher mFileName = fileNamePtn.matcher(str);// 正则表达式中,以find()方法查询URL

            // 查询文件名没有抓到,获取默认文件名
            if (mFileName.find()) {
                return mFileName.group();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Acts only on a stored record in state 3, which DownloadKind maps to code 4; any other state,
     * or no record at all, does nothing.
     */
    public static void onPackageInstalled(final String pkgName, final byte from) {
        final DownloadState state = DownloadDb.queryByApkId(null, pkgName,
                false);
        if (state != null) {
            if (state.getState() == 3) {
                String title = state.getTitle();
                if (title == null) {
                    title = "";
                }
                int source = getJsonInt(state.getExtra(),
                        "source", 0);
                new DownloadReporter().report(pkgName, title, (byte) 7, 0,
                        state.getTotalMegabytes(),
                        (byte) 3, (byte) source, from);
                // The task is added before the record is deleted, and then a second report (8) and
                // a progress notice follow. The first report (7) carries sub-code 3, the second 0.
                DownloadManager.getInstance().addTask(state);
                DownloadManager.getInstance().deleteDownload(state.getUri());
                new DownloadReporter().report(pkgName, title, (byte) 8, 0,
                        state.getTotalMegabytes(),
                        (byte) 0, (byte) source, from);
                DownloadManager.getInstance().notifyProgress(pkgName);
            }
        }
    }

    /**
     * An empty input or key is returned unchanged, but text that is not valid JSON gives null
     * rather than the input.
     */
    public static String putJsonInt(String str, String key, int value) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(key)) {
            return str;
        }

        String result = null;
        try {
            JSONObject j = new JSONObject(str);
            j.put(key, value);
            result = j.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Empty input, invalid JSON, or a missing or non-numeric key all yield defValue.
     */
    public static int getJsonInt(String str, String key, int defValue) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(key)) {
            return defValue;
        }

        int result = defValue;
        try {
            JSONObject j = new JSONObject(str);
            result = j.optInt(key, defValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null on empty input, invalid JSON or a missing key. Non-string values come back as
     * text, so a stored true becomes "true".
     */
    public static String getJsonString(String str, String key) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(key)) {
            return null;
        }

        String result = null;
        try {
            JSONObject j = new JSONObject(str);
            result = j.optString(key, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    // Destination files of DownloadThread. Downloads go to the app's external Download folder, where
    // DownloadThread also keeps its offset files.

    public static Random random = new Random(SystemClock.uptimeMillis());

    /**
     * Takes the file name after filename=, with or without quotes, up to a quote or semicolon,
     * ignoring case; attachment; filename="game.apk" yields game.apk.
     */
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
        // mkdirs covers the case where the folder does not exist yet.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new FileNotFoundException("no download folder");
        }
        // A length of 0 or less skips the space check. When there is too little room, the caller
        // gets status 498 and must not write to the null stream.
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
        // For example, my game (1).apk becomes my_game__1_.apk.
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        int dot = name.lastIndexOf('.');
        // Because the test is dot > 0, a leading dot stays in the base, so .apk has no extension
        // here and may get one from the MIME type.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        if (ext.isEmpty() && mimeType != null) {
            String known = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            // The APK MIME type is mapped to apk whatever MimeTypeMap returns for it.
            if ("application/vnd.android.package-archive".equals(mimeType)) {
                known = "apk";
            }
            if (known != null) {
                ext = "." + known;
            }
        }
        File file = new File(dir, base + ext);
        // Tries game.apk, then game-1.apk, game-2.apk and so on until a free name is found.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "-" + i + ext);
        }
        // Opening the stream creates the file, so the chosen name is taken from this point on.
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
    public static boolean isInDownloadFolder(String path, Context context) {
        File dir = context == null ? null : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            // Canonical paths resolve .. and links before the comparison, and the appended
            // separator makes both the folder itself and a sibling such as Download2 return false.
            return new File(path).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil2.isNetworkAvailable(context);
    }
}
