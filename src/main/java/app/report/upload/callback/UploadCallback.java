/*
 * Receives one upload's outcome; a failure hands back the unsent bytes.
 */
package app.report.upload.callback;

public interface UploadCallback {
    void onSuccess();

    void onFailure(byte[] data);
}
