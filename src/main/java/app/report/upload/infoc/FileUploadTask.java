/*
 * Runs one directory upload pass through InfocReporter.uploadDirectory while holding the
 * reporter's lock. Two of these tasks on the same reporter therefore never run their passes at the
 * same time, even on separate pool threads.
 */
package app.report.upload.infoc;

import java.io.File;

import app.report.upload.callback.ResultCallback;

public class FileUploadTask implements Runnable {
    public final InfocReporter reporter;

    public final File file;
    public final ResultCallback callback;
    public FileUploadTask(InfocReporter reporter, File file, ResultCallback callback) {
        this.reporter = reporter;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (reporter.lock) {
            reporter.uploadDirectory(file, callback);
        }
    }
}
