/*
 * Reports upload outcomes for one data name: success is only logged. On failure the returned bytes
 * are written under infoc_sdk/encrypt using dataName as the file prefix.
 */
package app.report.ipc;

import app.report.log.Logger2;

public class UploadCallback implements app.report.upload.callback.UploadCallback {
    public final String dataName;
    public final InfocClient owner;

    public UploadCallback(InfocClient owner, String dataName) {
        super();
        this.owner = owner;
        this.dataName = dataName;
    }

    @Override
    public void onSuccess() {
        Logger2.log("上报加密数据成功：" + dataName);
    }

    @Override
    public void onFailure(byte[] data) {
        // writeToFile returns false without writing when data or owner.context is null.
        InfocHelper.writeToFile(owner.context, "encrypt", dataName, data);
        Logger2.log("上报加密数据失败：" + dataName);
    }
}
