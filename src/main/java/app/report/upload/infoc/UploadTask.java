/*
 * Posts one byte array to the base URL's /c/v2/ path through postData, which passes the outcome to
 * the callback.
 */
package app.report.upload.infoc;

import app.report.upload.callback.UploadCallback;

public class UploadTask implements Runnable {
    public final InfocReporter reporter;

    public final byte[] data;
    public final UploadCallback callback;
    public UploadTask(InfocReporter reporter, byte[] data, UploadCallback callback) {
        this.reporter = reporter;
        this.data = data;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public void run() {
        reporter.postData(reporter.baseUrl + "/c/v2/", data, callback);
    }
}
