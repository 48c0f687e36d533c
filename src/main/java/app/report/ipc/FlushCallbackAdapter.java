/*
 * Final link of the chain: it ignores the encrypt-file upload result and asks the client to flush
 * batch files, passing the caller's callback through.
 */
package app.report.ipc;

import app.report.upload.callback.ResultCallback;

/**
 * 适配器类，用于处理上传结果的回调
 * 该类实现了ResultCallback接口，用于在上传操作完成后进行回调处理
 * 加密数据上报完成后，继续上报批量缓存文件
 */
public class FlushCallbackAdapter implements ResultCallback {
    public final EncryptStageCallback stage;

    /**
     * 构造函数，初始化适配器的属性
     *
     * @param stage 加密数据上报阶段的回调
     */
    public FlushCallbackAdapter(EncryptStageCallback stage) {
        this.stage = stage;
    }

    @Override
    public void onResult(boolean success) {
        stage.client.flushBatchFiles(stage.callback);
    }
}
