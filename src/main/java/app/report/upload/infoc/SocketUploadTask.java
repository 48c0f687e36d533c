/*
 * Sends one byte array to the reporter's host on TCP port 6508 and reads back a length-prefixed
 * text reply, which counts as success only when it parses to code 1. The streams and the socket
 * are closed before the callback runs, and the callback gets exactly one of onSuccess or onFailure
 * with the original data.
 */
package app.report.upload.infoc;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;

import app.report.upload.callback.UploadCallback;
import sdk.analytics.report.core.log.LifecycleTracker;

public class SocketUploadTask implements Runnable {
    public final InfocReporter reporter;
    public final byte[] data;
    public final UploadCallback callback;
    public SocketUploadTask(InfocReporter reporter, byte[] data, UploadCallback uploadCallback) {
        this.reporter = reporter;
        this.data = data;
        this.callback = uploadCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean success = false;
        Socket socket = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            socket = new Socket(reporter.host, 6508);
            // A read that blocks longer than 60 seconds throws and fails the upload.
            socket.setSoTimeout(60000);
            outputStream = socket.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            inputStream = socket.getInputStream();
            // the reply is one length byte followed by that many bytes of text
            byte[] lengthByte = new byte[1];
            inputStream.read(lengthByte);
            // The mask reads the byte as unsigned, so 0xC8 means 200 bytes, not -56; a reply is at
            // most 255 bytes long.
            byte[] reply = new byte[lengthByte[0] & 0xff];
            // readFully waits for every byte, and a stream that ends early throws, so the upload
            // fails.
            new DataInputStream(inputStream).readFully(reply);
            String response = new String(reply, Charset.forName("UTF-8"));
            LifecycleTracker.log("result： " + response);
            ReportResult result = ReportResult.parseResponse(response);
            if (result != null && result.code == 1) {
                success = true;
            }
        } catch (Exception e) {
            LifecycleTracker.logError(e);
        } finally {
            // Errors while closing are only logged and do not change success.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                LifecycleTracker.logError(e);
            }
        }
        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure(data);
            }
        }
    }
}
