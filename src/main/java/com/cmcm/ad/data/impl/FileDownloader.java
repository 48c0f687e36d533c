/*
 * Downloads a URL with a blocking HTTP GET on the calling thread into a .tmp file in the target
 * directory. The file is renamed to its final name only when the byte count matches the reported
 * content length. Redirects (301, 302, 303, 307) restart the download at the Location URL under
 * the same local name. Results reach the DownloadResultCallback: onSuccess with the final path, or
 * onFailed with 4 (size mismatch), 5 (exception) or the HTTP status for other responses. Each
 * failure deletes the temp file.
 */
package com.cmcm.ad.data.impl;

import android.text.TextUtils;

import com.cmcm.ad.data.file.FileNames;
import com.cmcm.ad.data.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /**
     * fileUrl is the URL itself, and the local name is derived from it. An empty dir, an empty
     * URL or a null callback returns with no callback.
     */
    public void download(final String downloadDir, final String fileUrl, DownloadResultCallback callback) {
        download(downloadDir, fileUrl, FileNames.getFileName(fileUrl), callback);
    }

    /**
     * A redirect is followed under the same localFileName, so the file stays where the
     * fileExists check in VideoDownloadTask looks for it.
     */
    private void download(final String downloadDir, final String fileUrl, final String localFileName, DownloadResultCallback callback) {
        if (TextUtils.isEmpty(downloadDir) || TextUtils.isEmpty(fileUrl) || callback == null) {
            return;
        }
        // Paths are built by plain concatenation, so downloadDir must end with a separator, as
        // VideoDownloadTask's ".../Download/" does.
        final String tempFileName = FileUtils.stripExtension(localFileName) + ".tmp";
        final String realPath = downloadDir + localFileName;
        final String tempPath = downloadDir + tempFileName;
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        File file = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts of 5000 ms each; a timeout throws and ends in failure code
            // 5.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Charset", "utf-8"); // 设置接收数据编码格式
            urlConnection.connect();

            // The temp file is created or truncated before the status is checked, so redirect and
            // error paths must delete it.
            file = new File(downloadDir, tempFileName);
            fos = new FileOutputStream(file);
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                // getContentLength returns -1 when the length is unknown; since downloadedSize is
                // never negative, such downloads always fail the size check.
                int size = urlConnection.getContentLength();
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len = 0;
                int downloadedSize = 0;
                while ((len = bis.read(buffer)) != -1) {
                    downloadedSize += len;
                    fos.write(buffer, 0, len);
                }
                // For example, a Content-Length of 2048 with 2048 bytes read renames the temp file
                // and reports success; reading 2000 bytes reports 4 and deletes the temp file.
                if (size == downloadedSize) {
                    FileUtils.renameFile(tempPath, realPath);
                    if (callback != null) {
                        callback.onSuccess(realPath);
                    }
                } else {
                    // 计算值不同,说明下载大小不正确,要删除文件
                    notifyError(callback, tempPath, 4);
                }
            } else if (statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    statusCode == HttpURLConnection.HTTP_SEE_OTHER ||
                    statusCode == 307) {
                // 301, 302, 303 or 307 redirection
                final String redirUrl = urlConnection.getHeaderField("location");
                // The stream is closed before deletion so the file can be removed, and it is set
                // to null so finally does not close it again.
                fos.close();
                fos = null;
                FileUtils.deleteFile(tempPath);
                // A missing Location header makes the recursive call return at the empty-URL
                // guard, so no callback fires at all.
                if (urlConnection != null) {
                    // For redirection: no result is returned here; wait for the
                    // subsequent recursive download to complete.
                    download(downloadDir, redirUrl, localFileName, callback);
                }
            } else {
                // The HTTP status itself becomes the failure code, e.g. a 404 response reports
                // onFailed(404).
                notifyError(callback, tempPath, statusCode);
            }
        } catch (Exception e) {
            // Any exception, including one from a malformed URL or a failed rename, reports code
            // 5.
            notifyError(callback, tempPath, 5);
            e.printStackTrace();
        } finally {
            // On a redirect this runs only after the nested download returns, so each level's
            // connection stays open until then.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback is told first, then the temp file is deleted; an empty tempPath skips the
     * deletion.
     */
    public void notifyError(DownloadResultCallback callback, String tempPath, int code) {
        if (callback != null) {
            callback.onFailed(code);
        }
        if (!TextUtils.isEmpty(tempPath)) {
            FileUtils.deleteFile(tempPath);
        }
    }
}
