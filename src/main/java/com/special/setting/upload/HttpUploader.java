/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection and returns the response text.
 * postMultipart writes the text fields first, then the file parts, each opened by the same
 * boundary line, and ends the body with the boundary plus "--". Only after the body is closed does
 * it read the status and the response. writeAscii turns each header line into bytes, and copy
 * streams both file contents and the response, closing its input each time. The finally block
 * disconnects the connection whether the call returns or fails.
 */
package com.special.setting.upload;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a multipart/form-data request: each text param as a form field, each non-null file as a
 * file part. Runs on the calling thread.
 */
public class HttpUploader {

    /**
     * Applies separately to connecting and to each read, so a stalled server ends the call after
     * 30 seconds of silence instead of blocking the caller.
     */
    private static final int TIMEOUT_MS = 30000;
    private static final String LINE_END = "\r\n";

    /**
     * Returns the response body, or null when the request fails or the server answers with a
     * status other than 200. Null entries of files are skipped.
     */
    public static String postMultipart(String url, Map<String, String> params, UploadFile[] files) {
        // The same string opens every part and, with "--" appended, ends the body, so it must be
        // the one named in the Content-Type header set below.
        String boundary = "----upload" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    writeAscii(out, "--" + boundary + LINE_END);
                    writeAscii(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    // The second LINE_END leaves the blank line that separates a part's headers
                    // from its content; e.g. a field "uid" with value "7" goes out as the boundary
                    // line, two header lines, a blank line, then "7".
                    writeAscii(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                    writeAscii(out, LINE_END);
                }
            }
            if (files != null) {
                for (UploadFile uploadFile : files) {
                    // A null entry, a null file or a file that does not exist is skipped, and the
                    // other parts are still sent.
                    if (uploadFile == null || uploadFile.getFile() == null || !uploadFile.getFile().exists()) {
                        continue;
                    }
                    File file = uploadFile.getFile();
                    writeAscii(out, "--" + boundary + LINE_END);
                    writeAscii(out, "Content-Disposition: form-data; name=\"" + uploadFile.getFieldName()
                            + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    writeAscii(out, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                    // copy closes the file stream when it finishes or throws.
                    copy(new FileInputStream(file), out);
                    writeAscii(out, LINE_END);
                }
            }
            // The boundary followed by "--" is the terminator that marks the end of a multipart
            // body.
            writeAscii(out, "--" + boundary + "--" + LINE_END);
            out.flush();
            out.close();

            // getResponseCode completes the request and waits for the answer; any code other than
            // 200, other 2xx codes included, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(connection.getInputStream(), body);
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Connection errors, timeouts and unreadable files all end here and give null.
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void writeAscii(DataOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
