/*
 * Second stage of the cache-upload chain. When the urgent-file upload reports back, whatever its
 * outcome, it uploads the "encrypt" cache file on the reporter's executor. It hands
 * FlushCallbackAdapter the next step, which flushes the batch files and finally calls the stored
 * callback.
 */
package app.report.ipc;

import java.io.File;

import app.report.upload.callback.ResultCallback;
import app.report.upload.infoc.FileUploadTask;
import app.report.upload.infoc.InfocReporter;

public class EncryptStageCallback implements ResultCallback {
    public final InfocClient client;
    public final InfocReporter reporter;
    public final ResultCallback callback;

    /**
     * 构造函数初始化
     * @param client 上报客户端
     * @param reporter 用于上报信息的实例
     * @param callback 结果回调接口，用于在操作完成后通知结果
     */
    public EncryptStageCallback(InfocClient client, InfocReporter reporter, ResultCallback callback) {
        this.client = client;
        this.reporter = reporter;
        this.callback = callback;
    }

    /**
     * 当外部操作完成时调用此方法，用于处理上报文件的加密和上传流程
     *
     * @param success 操作是否成功的标志
     */
    @Override
    public void onResult(boolean success) {
        // 从本地文件中获取加密数据并上报
        File file = InfocHelper.getInfocFile(client.context, "encrypt");
        // The success flag is ignored. The adapter receives this stage so that it can reach the
        // client and the caller's original callback.
        ResultCallback proxyCallback = new FlushCallbackAdapter(EncryptStageCallback.this);
        reporter.executor.execute(new FileUploadTask(reporter, file, proxyCallback));
    }
}
