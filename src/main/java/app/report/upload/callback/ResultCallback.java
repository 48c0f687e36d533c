/*
 * Reports whether one directory upload pass ended successfully.
 */
package app.report.upload.callback;

public interface ResultCallback {
    void onResult(boolean success);
}
