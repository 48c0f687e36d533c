/*
 * Lazily created singleton that reports events. Callers enqueue EventRecords on an AsyncQueue
 * whose consumer loads the event-format table once, stamps the session id and serializes each
 * record by its type. The batch path caches data in a "batch" file that is flushed by count or
 * time. The urgent path uploads at once when the network allows, or else caches to "urgent".
 * checkAndReportCache replays the caches as a chain: urgent file, then encrypt file through
 * EncryptStageCallback, then batch files through FlushCallbackAdapter. Resume and pause timestamps
 * decide when the session is renewed, and reportStatus gates every path.
 */
package app.report.ipc;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.cm.base.infoc.InfocManager;
import com.cm.base.infoc.base.MyJobService;
import com.cm.base.infoc.config.ReportMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.report.upload.callback.ResultCallback;
import app.report.upload.callback.UploadCallback;
import app.report.upload.infoc.FileUploadTask;
import app.report.upload.infoc.InfocReporter;
import app.report.upload.infoc.UploadTask;
import app.report.event.EventDef;
import app.report.event.EventRecord;
import app.report.security.crypto.CryptoHelper;
import app.report.util.ConfigHelper;
import app.report.util.ConfigMap;
import app.report.util.Logger;

/**
 * KInfocClient
 */
public class InfocClient {

    // 定义Handler
    public Handler handler;

    /**
     * Starts at 0, so the first reportBatch call always finds more than 10 minutes elapsed and
     * triggers a flush.
     */
    public long lastBatchTime;
    /**
     * When false, batch records are still written but never auto-flushed, and checkAndReportCache
     * only reports false.
     */
    public boolean cacheReportEnabled = true; // 是否开启缓存上报
    /**
     * OPEN allows every path. SAVE_ONLY caches data without uploading or flushing. CLOSED drops
     * new data in reportUrgent, reportBatch and the encrypted type.
     */
    public ReportMode reportStatus = ReportMode.OPEN; // 上报开关
    /**
     * Reset to 0 on a flush and then incremented, so it counts the record that triggered the flush
     * plus those written since.
     */
    public int batchCount; // 批量上报计数
    public final AsyncQueue<EventRecord> messageQueue; // 异步队列
    public boolean useBroadcastSessionId = false; // 是否使用广播更新sessionid
    public ConfigMap<String, EventDef> fmtMap; // 事件表映射
    public InputStream datStream; // .dat文件输入流
    public String realtimeTableName; // 实时表名
    public String serviceTableName; // 服务表名
    /**
     * Starts at 0, so the first eligible checkAndReportCache passes the 10-minute test.
     */
    public long lastUrgentTime; // 上次缓存上报时间
    public String sessionId; // 当前会话ID
    /**
     * Starts at 0, so the first checkAndReportCache reads the stored service-active time at once.
     */
    public long lastCacheCheckTime; // 上次服务活跃检查时间
    /**
     * Stays false when no context arrives, so the load is retried with the next record.
     */
    public boolean datLoaded = false; // .dat文件加载状态

    public static volatile InfocClient instance; // 单例实例
    public BroadcastReceiver receiver = new ConnectionReceiver(this);
    public volatile Context context; // 应用上下文
    /**
     * pauseTime also starts at construction, so an onResume more than 30 seconds after
     * construction renews the session even without an earlier onPause.
     */
    public long resumeTime = System.currentTimeMillis(); // 页面resume时间
    public long pauseTime = System.currentTimeMillis(); // 页面pause时间

    // 定义缓存检查标志 cacheCheckRunning
    public boolean cacheCheckRunning = false;
    // 自动检查并上报缓存数据，上一次检查未完成时跳过
    public Runnable autoReportRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is set before the check and cleared only in the callback at the end of the
            // upload chain, so a run arriving while a chain is in flight is skipped.
            if (!cacheCheckRunning) {
                long startTime = System.currentTimeMillis();
                Logger.info("自动线程缓存上报检查:" + startTime);
                cacheCheckRunning = true;
                checkAndReportCache(new ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        Logger.info("完成自动上报");
                        cacheCheckRunning = false;
                    }
                });
                // Measures only the synchronous part; the uploads continue on the reporter's
                // executor after this line.
                Logger.info("自动线程缓存上报检查所用时间:" + (System.currentTimeMillis() - startTime));
            }
        }
    };
    public boolean uptime2Enabled = false;
    public boolean multiProcessMode;

    // 设置sessionId
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        Logger.info("setSessionid:" + sessionId);
    }

    // 获取InfocClient单例实例
    public static InfocClient getInstance() {
        // Double-checked locking: the volatile instance lets the unsynchronized first test see a
        // fully built client, and the second test inside the lock stops two threads from creating
        // two instances.
        if (instance == null) {
            synchronized (InfocClient.class) {
                if (instance == null) {
                    instance = new InfocClient();
                }
            }
        }
        return instance;
    }

    // 构造函数，初始化InfocClient对象
    public InfocClient() {
        // 初始化sessionId
        sessionId = InfocHelper.generateSessionId();
        // 创建队列配置
        AsyncQueue.QueueConfig<EventRecord> config = new AsyncQueue.QueueConfig<>();
        // 设置队列消费者
        config.consumer = record -> {
            // Runs on the queue's worker thread for each dequeued record; null items are ignored.
            if (null != record) {
                // 如果数据没有加载，则进行加载
                if (!datLoaded) {
                    // 等待上下文环境，最多重试20次
                    int retry = 20;
                    // Polls every 200 ms for a context. retry is tested after each sleep, so the
                    // wait ends after 21 sleeps, about 4.2 seconds. An interrupt sets retry to 0,
                    // which ends the loop at the next test.
                    while (null == context) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            Logger.error(e);
                            retry = 0;
                        }
                        if (retry-- <= 0) {
                            break;
                        }
                    }
                    if (null != context) {
                        // 加载数据
                        fmtMap = new DatFileLoader(context, datStream).fmtMap;
                        Logger.info("加载.dat文件");
                        // 关闭输入流
                        if (null != datStream) {
                            try {
                                datStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The loader has already closed the stream; clearing the field keeps
                            // it from being passed anywhere again.
                            datStream = null;
                        }
                        // 预处理事件
                        ReportSerializer reportSerializer = ReportSerializer.getInstance();
                        reportSerializer.eventTable = fmtMap;
                        reportSerializer.prepareEvent();
                        // Set even when fmtMap is null, so a failed parse is not retried.
                        datLoaded = true;
                    } else {
                        Logger.error("KInfocClient loadDat error, context is null");
                    }
                }

                // 打印消费日志
                Logger.info("消费了：" + record.getName());
                // 获取配置信息
                String tableName = record.getName();
                ContentValues values = record.values;
                // Records without values still receive the session id and, when enabled, uptime2.
                if (values == null) {
                    values = new ContentValues();
                }
                values.put("sessionid", sessionId); // 添加会话ID
                if(uptime2Enabled){
                    // Seconds since the epoch, from integer division of the millisecond clock.
                    values.put("uptime2", Long.valueOf(System.currentTimeMillis() / 1000L)); // 添加当前时间戳
                }
                // 序列化配置信息
                ReportSerializer reportSerializer = ReportSerializer.getInstance();
                // 根据类型进行不用的处理
                byte[] bytes;
                // Types 1, 6 and 7 take the batch path; 2, 3, 4, 5 and 8 are sent at once; 0 and
                // unlisted types are dropped. Types 6, 7 and 8 serialize with the fixed ids 85, 86
                // and 87 instead of the record name, but types 6 and 7 still use the record name
                // as the batch cache key.
                switch (record.type) {
                    case 0:
                        Logger.warn("数据类型错误");
                        break;
                    case 1:
                        bytes = reportSerializer.serializeByKey(tableName, values);
                        reportBatch(tableName, bytes);
                        break;
                    case 6:
                        bytes = reportSerializer.serializeRecord(85, values);
                        reportBatch(tableName, bytes);
                        break;
                    case 7:
                        bytes = reportSerializer.serializeRecord(86, values);
                        reportBatch(tableName, bytes);
                        break;
                    case 4:
                        bytes = reportSerializer.serializeByKey(tableName, values);
                        reportUrgent(tableName, bytes, null);
                        break;
                    case 8:
                        bytes = reportSerializer.serializeRecord(87, values);
                        reportUrgent(tableName, bytes, null);
                        break;
                    case 3:
                        // Types 3 and 2 always carry uptime2. When uptime2Enabled is true it was
                        // already added before the switch.
                        if(!uptime2Enabled){
                            values.put("uptime2", Long.valueOf(System.currentTimeMillis() / 1000L)); // 添加当前时间戳
                        }
                        // Checked after uptime2 is set but before any upload, so when auto start
                        // is off no service-active data is sent.
                        if(!InfocManager.autoStartEnabled){
                            Logger.info("分析功能被关闭，不自动上报服务活跃");
                            break;
                        }
                        // 根据Key上报服务活跃
                        if(!TextUtils.isEmpty(serviceTableName) && fmtMap != null){
                            bytes = reportSerializer.serializeByKey(serviceTableName, values);
                            reportUrgent(serviceTableName, bytes, null);
                        }
                        values.put("extra", "0"); // 额外字段默认为0
                        bytes = reportSerializer.serializeRecord(83, values);
                        // The table name becomes the text "83", which is used for logging and as
                        // the urgent cache key on failure or when offline.
                        reportUrgent(String.valueOf(83), bytes, null);
                        break;
                    case 2:
                        if(!uptime2Enabled){
                            values.put("uptime2", Long.valueOf(System.currentTimeMillis() / 1000L)); // 添加当前时间戳
                        }
                        // 根据Key上报
                        if(!TextUtils.isEmpty(realtimeTableName) && fmtMap != null){
                            bytes = reportSerializer.serializeByKey(realtimeTableName, values);
                            reportUrgent(realtimeTableName, bytes, null);
                        }
                        // 上报默认实时表
                        values.put("extra", "0"); // 额外字段默认为0
                        bytes = reportSerializer.serializeRecord(84, values);
                        reportUrgent(String.valueOf(84), bytes, null);
                        break;
                    case 5:
                        byte[] encryptedBytes = null;
                        bytes = reportSerializer.serializeByKey(tableName, values);
                        // Serialization runs before this check, but when reporting is closed
                        // nothing is encrypted, uploaded or cached.
                        if (reportStatus == ReportMode.CLOSED) {
                            Logger.info("上报被关闭");
                            break;
                        }
                        try {
                            // Any exception leaves encryptedBytes null, and the record is then
                            // dropped without being cached.
                            encryptedBytes = CryptoHelper.INSTANCE.encrypt(bytes);
                        } catch (Exception e) {
                            Logger.error("reportEncryptData:加密数据失败，tableName：" + tableName + "errorMsg:" + e.getMessage());
                            Logger.error(e);
                        }
                        if(null == encryptedBytes)
                            break;
                        // 判断网络状态
                        boolean isNetworkAvailable = InfocHelper.isNetworkAvailable(context);
                        // When offline or in SAVE_ONLY mode the ciphertext goes to the "encrypt"
                        // cache, which checkAndReportCache replays in the chain's second stage.
                        if (isNetworkAvailable && reportStatus != ReportMode.SAVE_ONLY) {
                            // 方式1：实时上报
                            InfocReporter.getInstance().upload(encryptedBytes, new app.report.ipc.UploadCallback(this, tableName));
                        } else {
                            // 方式2网络不可用，写入缓存
                            InfocHelper.writeToFile(context, "encrypt", tableName, encryptedBytes);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // 创建异步队列
        messageQueue = new AsyncQueue<>(config, null);
    }

    /**
     * Uploads the whole "batch" cache file only when the report scope allows it. Scope ordinal 0
     * needs Wi-Fi to be available, ordinal 1 needs any network, and any other scope never uploads.
     * When the upload is skipped, a non-null callback gets false at once; otherwise the callback
     * is handed to the FileUploadTask.
     */
    public final void flushBatchFiles(ResultCallback callback) {
        Context context = this.context;
        int scope = InfocManager.reportScope.ordinal();
        boolean uploadFiles = true;
        if (scope != 0) {
            // 1：有网络即可上报，其余不上报
            if (scope != 1 || !InfocHelper.isNetworkAvailable(context)) {
                uploadFiles = false;
            }
        } else {
            // 0：仅在WiFi可用时上报
            boolean wifiAvailable = false;
            if (context != null) {
                // A null context, ConnectivityManager or NetworkInfo all count as Wi-Fi not
                // available.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = null;
                if (connectivityManager != null) {
                    info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                }
                if (info != null) {
                    wifiAvailable = info.isAvailable();
                }
            }
            if (!wifiAvailable) {
                uploadFiles = false;
            }
        }
        if (uploadFiles) {
            InfocReporter reporter = InfocReporter.getInstance();
            File file = InfocHelper.getInfocFile(this.context, "batch");
            reporter.executor.execute(new FileUploadTask(reporter, file, callback));
        } else {
            if (null != callback) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Drops the data when reporting is closed or serialization returned null. Data is uploaded now
     * only when the network is available and the mode is not SAVE_ONLY; otherwise it is written
     * straight to the "urgent" cache.
     */
    public final void reportUrgent(String tableName, byte[] data, UploadCallback callback) {
        // 判断开关
        if (reportStatus == ReportMode.CLOSED) {
            Logger.info("上报被关闭");
            return;
        }
        if (null == data) {
            Logger.warn(tableName + " 埋点序列化为空，请检查传入数据和kfmt.dat中埋点对应字段是否一致");
            return;
        }
        // 判断网络状态
        boolean isNetworkAvailable = InfocHelper.isNetworkAvailable(context);
        if (isNetworkAvailable && reportStatus != ReportMode.SAVE_ONLY) {
            // 方式1：实时上报
            InfocReporter reporter = InfocReporter.getInstance();
            UploadCallback proxyCallback = new UploadCallback() {
                @Override
                public void onSuccess() {
                    Logger.info("上报数据成功：" + tableName);
                    if(null != callback)
                        callback.onSuccess();
                }

                @Override
                public void onFailure(byte[] failedData) {
                    Logger.info("上报失败：" + tableName);
                    if(null != callback)
                        callback.onFailure(failedData);
                    // Runs after the optional callback, so the caller is told of the failure
                    // before the bytes reported as failed are cached for a later replay.
                    InfocHelper.writeToFile(context, "urgent", tableName, failedData);
                }
            };
            reporter.executor.execute(new UploadTask(reporter, data, proxyCallback));
        } else {
            // 方式2网络不可用，写入缓存
            InfocHelper.writeToFile(context, "urgent", tableName, data);
        }
    }

    /**
     * Every record is first written to the "batch" cache, and a flush uploads that file. Example:
     * when a record arrives with batchCount at 50, the flush runs and batchCount goes to 0 and
     * then 1. The next count-based flush comes with the 50th record after that, unless 10 minutes
     * pass first.
     */
    public final void reportBatch(String tableName, byte[] data) {
        // 判断开关
        if (reportStatus == ReportMode.CLOSED) {
            Logger.info("上报被关闭");
            return;
        }
        // 写入文件缓存
        InfocHelper.writeToFile(context, "batch", tableName, data);
        // 累计满50条或距离上次上报超过10分钟时上报
        if (reportStatus == ReportMode.OPEN) {
            // 满足条件上报数据
            if (cacheReportEnabled) {
                long curBatchTime = System.currentTimeMillis();
                if (batchCount >= 50 || (curBatchTime - lastBatchTime) > 600000L) {
                    // Passes null because nothing waits on the result. The counters reset even
                    // when the scope check skips the upload.
                    flushBatchFiles(null);
                    batchCount = 0;
                    lastBatchTime = curBatchTime;
                }
                batchCount++;
            }
        }
    }

    /**
     * Does two jobs. At most once every 6 hours per instance it reads the stored last
     * service-active time and, if that is over 6 hours old, enqueues one type 3 record. Then, if
     * reporting is OPEN, the network is up and 10 minutes have passed since the last replay, it
     * starts the urgent, encrypt, batch upload chain. callback must be non-null, since every exit
     * calls it, with false on each early exit.
     */
    public void checkAndReportCache(ResultCallback callback) {
        if (null == context) {
            Logger.warn("reportCacheData error , context is null ");
            callback.onResult(false);
            return;
        }
        if (cacheReportEnabled && reportStatus != ReportMode.CLOSED) {
            long curTime = System.currentTimeMillis();
            // 超过6小时上报一次
            if (curTime - lastCacheCheckTime > 6 * 60 * 60 * 1000) {
                long lastActiveTime = 0;
                // 从SP中获取上次的活跃时间
                String id = "sactive_report_time";
                if (TextUtils.isEmpty(id)) {
                    lastActiveTime = 0L;
                } else if (ConfigHelper.useProvider) {
                    if (null != InfocHelper.appContext) {
                        // Reads the value through ContentResolver.getType on a "/long/" URI and
                        // parses it as a long. A null result or the text "null" leaves it at 0.
                        String lastSaveTime = InfocHelper.appContext.getContentResolver().getType(Uri.parse(InfocHelper.uriPrefix + "/long/" + id));
                        if (lastSaveTime != null && !lastSaveTime.equals("null")) {
                            lastActiveTime = Long.parseLong(lastSaveTime);
                        }
                    } else {
                        lastActiveTime = -1L;
                        Logger.warn("init error , ContentResolverHelper context == null");
                    }

                } else {
                    if (null != ConfigHelper.sharedPrefs) {
                        lastActiveTime = ConfigHelper.sharedPrefs.getLong(id, 0);
                    } else {
                        lastActiveTime = -1L;
                        Logger.warn("操作异常：SPUtils.getLongValue  mShardPreferences == null");
                    }
                }
                // -1 means no store is reachable. The check returns false before
                // lastCacheCheckTime is updated and before any replay, so the next call tries
                // again.
                if (lastActiveTime == -1) {
                    callback.onResult(false);
                    return;
                }

                // Example: a stored 0, meaning nothing saved yet, always qualifies. A time stored
                // 2 hours ago does not, yet lastCacheCheckTime still advances, so the store is not
                // read again for 6 hours.
                if (curTime - lastActiveTime > 6 * 60 * 60 * 1000) {
                    // 保存本次活跃上报时间
                    if (!TextUtils.isEmpty("sactive_report_time")) {
                        if (ConfigHelper.useProvider) {
                            InfocHelper.updateLong("sactive_report_time", curTime);
                        } else {
                            if (null == ConfigHelper.sharedPrefs) {
                                Logger.warn("操作异常：SPUtils  mShardPreferences == null");
                            } else
                                ConfigHelper.sharedPrefs.edit().putLong("sactive_report_time", curTime).commit();
                        }
                    }
                    // 上报一次服务活跃
                    EventRecord record = new EventRecord();
                    record.type = 3;
                    // The record has no values or name; the consumer adds the session id and
                    // uptime2 and sends it as service-active data.
                    messageQueue.enqueue(record);
                    Logger.info("产生服务活跃数据");
                }
                lastCacheCheckTime = curTime;
            }
            // 上报开关打开、有网络且距离上次上报超过10分钟
            boolean QUERY_VALID = (reportStatus == ReportMode.OPEN) && curTime - lastUrgentTime > 600000L
                    && InfocHelper.isNetworkAvailable(context);
            if (!QUERY_VALID) {
                Logger.info("不符合缓存上报条件，网络状态不用或者距离上次检查不到10分钟");
                callback.onResult(false);
                return;
            } else {
                Logger.info("符合缓存上报条件");
                // Stamped before the chain starts, so a second call within 10 minutes is refused
                // even while uploads are running or after they fail.
                lastUrgentTime = curTime;

                // 获取消息发送器
                InfocReporter reporter = InfocReporter.getInstance();
                // 上报本地缓存数据，之后依次上报加密数据和批量数据
                File file = InfocHelper.getInfocFile(context, "urgent");
                // This task uploads the urgent file, EncryptStageCallback then uploads the encrypt
                // file, and FlushCallbackAdapter flushes the batch files and finally invokes
                // callback. Each stage proceeds whatever the previous outcome was.
                ResultCallback proxyCallback = new EncryptStageCallback(this, reporter, callback);
                reporter.executor.execute(new FileUploadTask(reporter, file, proxyCallback));
            }
        } else {
            Logger.info("不符合缓存上报条件，不是服务进程，或者上报开关被关闭");
            callback.onResult(false);
        }
    }

    /**
     * Stores the pause time. When auto start is on, it enqueues a type 7 record named "86" with
     * the last resume time, this pause time and the page name. It then tries a cache replay with a
     * callback that ignores the result.
     */
    public void onPause(String name) {
        Logger.info("======== onPause name:" + name);
        // 获取当前时间
        pauseTime = System.currentTimeMillis();
        boolean isAutoStart = InfocManager.autoStartEnabled;
        if(isAutoStart) {
            ContentValues values = new ContentValues();
            values.put("resume_time", Long.valueOf(resumeTime));
            values.put("pause_time", Long.valueOf(pauseTime));
            values.put("activity_name", name);
            EventRecord record = new EventRecord();
            record.type = 7;
            record.values = values;
            record.name = String.valueOf(86);
            InfocClient.getInstance().messageQueue.enqueue(record);
        }
        Logger.info("onPause 事件尝试检查缓存数据:" + name);
        checkAndReportCache(new ResultCallback() {
            @Override
            public void onResult(boolean success) {
            }
        });
    }

    /**
     * On Android N and later, schedules job 345 for MyJobService, requiring any network, charging
     * and device idle. Because the override deadline equals the one-hour minimum latency, the job
     * may run at the hour mark even when charging and idle are not met. context must be set before
     * this call.
     */
    public void scheduleJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int JOB_ID = 345;
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (null != jobScheduler) {
                // Cancelling first leaves at most one pending job with this id.
                jobScheduler.cancel(JOB_ID);
            }
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, MyJobService.class));
            //设置调度策略
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setRequiresCharging(true);
            builder.setRequiresDeviceIdle(true);

            //设置延迟
            long delay = 1 * 60 * 60 * 1000L;
            builder.setMinimumLatency(delay);
            //设置超时
            long deadline = 1 * 60 * 60 * 1000L; // 等待一小时
            builder.setOverrideDeadline(deadline);
            //注册任务
            if (null != jobScheduler) {
                jobScheduler.schedule(builder.build());
                Logger.info("=============执行JobScheduler==========jobId:" + JOB_ID);
            }
        }
    }

    /**
     * @param reportStatus 开关状态
     */
    public void setReportStatus(ReportMode reportStatus) {
        this.reportStatus = reportStatus;
        Logger.info("KinfocClient 开关状态：" + reportStatus.toString());
    }

    public void onResume(String name) {
        Logger.info("======== onResume name:" + name);
        resumeTime = System.currentTimeMillis();
        // 如果暂停时间大于30秒，则生成新的sessionid
        boolean VALID_CREATE = (resumeTime - pauseTime) > 30 * 1000;
        if (VALID_CREATE) {
            // 使用广播更新sessionid，否则直接设置sessionid
            if (useBroadcastSessionId) {
                // 创建新的sessionid
                Intent intent = new Intent();
                // This branch does not change sessionId itself. The new id travels in the
                // "sessionid" extra of a broadcast limited to this app's package.
                intent.setAction("com.cm.base.infoc,broadcast.update_sessionid");
                intent.setPackage(context.getPackageName());
                intent.putExtra("sessionid", InfocHelper.generateSessionId());
                context.sendBroadcast(intent);
            } else {
                setSessionId(InfocHelper.generateSessionId());
            }
        }
    }
}
