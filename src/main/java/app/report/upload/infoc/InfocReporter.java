/*
 * Sends cached report data to a server in two ways: HTTP POST through postData, and raw socket
 * writes through SocketUploadTask, both run on one shared thread pool. uploadDirectory scans a
 * cache directory and deletes files that are too old, retried too often or whose names carry no
 * creation time. Encrypted directories are sent file by file over the socket; other directories
 * are packed into one gzip batch of at most 65536 bytes and posted to the bulk path. Sent files
 * are deleted and failed ones go to InfocHelper.renameWithIndex, and a pass that hits the size cap
 * calls itself again for the rest. FileUploadTask holds the lock around each pass, and getInstance
 * hands out one shared object.
 */
package app.report.upload.infoc;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import com.cm.base.infoc.InfocManager;
import app.report.upload.callback.ResultCallback;
import app.report.upload.callback.UploadCallback;
import sdk.analytics.report.core.log.LifecycleTracker;
import app.report.ipc.InfocHelper;

public class InfocReporter {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * built object.
     */
    public static volatile InfocReporter instance;

    /**
     * Root of the HTTP endpoints; every post goes to baseUrl plus a path such as /bulk/v2/.
     */
    public String baseUrl;
    /**
     * Stays null when no server address was set at construction.
     */
    public ThreadPoolExecutor executor;
    /**
     * Host name used by SocketUploadTask for its socket connection.
     */
    public String host;

    /**
     * Held by FileUploadTask around uploadDirectory; this class never locks it itself.
     */
    public final Object lock = new Object();

    /**
     * The first check skips locking once the object exists; the second check, under the class
     * lock, stops two threads from each creating one.
     */
    public static InfocReporter getInstance() {
        if (instance == null) {
            synchronized (InfocReporter.class) {
                if (instance == null) {
                    instance = new InfocReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Copies InfocManager.sessionId as the base URL; when it is empty only a warning is logged and
     * host and executor stay null.
     */
    public InfocReporter() {
        this.baseUrl = InfocManager.sessionId;
        if (TextUtils.isEmpty(baseUrl)) {
            LifecycleTracker.logWarning("请设置服务器地址");
        } else {
            this.host = InfocManager.sessionId.split("://")[1];
            // Because the queue is unbounded, the pool never grows past its two core threads and
            // further tasks wait in the queue.
            executor = new ThreadPoolExecutor(2, 6, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
        }
    }

    /**
     * Sends data asynchronously over the socket, not over HTTP, and the callback runs on a pool
     * thread.
     */
    public void upload(byte[] data, UploadCallback uploadCallback) {
        executor.execute(new SocketUploadTask(this, data, uploadCallback));
    }

    /**
     * Returns true only when the parsed reply has code 1. Null data returns false at once without
     * calling the callback. Otherwise the callback gets exactly one of onSuccess or
     * onFailure(data), on the calling thread, after the connection is closed.
     */
    public final boolean postData(String url, byte[] data, UploadCallback uploadCallback) {
        boolean accepted = false;
        if (null == data) {
            return false;
        }
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read that takes longer than 60 seconds throws, which ends in a false
            // result.
            httpURLConnection.setConnectTimeout(60000);
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String response = "";
            int i = 0;
            // only the first five lines of the reply are read
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Lines are joined back together with CRLF before parsing.
                response = response + readLine + "\r\n";
                i++;
                // i counts the lines read, so after the fifth line i is 5, 5 > 4 holds, and the
                // loop stops.
                if (i > 4) {
                    break;
                }
            }
            bufferedReader.close();
            // A null result counts as rejected, the same as any code other than 1.
            ReportResult result = ReportResult.parseResponse(response);
            if (result != null && result.code == 1) {
                accepted = true;
                LifecycleTracker.log("result： " + response);
            } else {
                String message = "result： " + response;
                if (LifecycleTracker.debug) {
                    Log.e("infoc_log", message + "   PID:" + Process.myPid() + " TID:" + Process.myTid());
                }
            }
        } catch (Exception e) {
            // Exceptions are logged, not thrown; accepted stays false.
            LifecycleTracker.logError(e);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        if (uploadCallback != null) {
            if (accepted) {
                uploadCallback.onSuccess();
            } else {
                uploadCallback.onFailure(data);
            }
        }
        return accepted;
    }

    /**
     * An interrupt is logged and not rethrown, so callers carry on as if the full time had passed.
     */
    public final void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            LifecycleTracker.logError(e);
        }
    }

    /**
     * Ends either with one resultCallback call or with a recursive call when files were left over.
     * An empty directory, or a listFiles result of null, reports true at once.
     */
    public final void uploadDirectory(File dir, ResultCallback resultCallback) {
        LifecycleTracker.log("batch report");
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            LifecycleTracker.log("data empty");
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
            return;
        }
        int length = files.length;
        boolean leftOver = false;
        // Any path that contains "encrypt" switches the whole pass to per-file socket sending.
        boolean encrypted = dir.getAbsolutePath().contains("encrypt");
        int ageLimit = InfocManager.cacheDays;
        int retryLimit = InfocManager.maxRetryTimes;
        int totalSize = 0;
        // remaining is the free space left in the 65536-byte buffer; totalSize counts the bytes
        // already put into it.
        int remaining = 65536;
        ArrayList<File> batchFiles = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.allocate(65536);
        for (File cacheFile : files) {
            // This fires only when earlier files filled the buffer to exactly zero free bytes.
            if (remaining <= 0) {
                LifecycleTracker.log("数据已经达到32K，不再追加");
                leftOver = true;
                break;
            } else if (!cacheFile.isFile()) {
                LifecycleTracker.log("!ich.isFile()");
            } else {
                // file names end in _<creation time>_<retry count>.ich
                long createdAt = 0;
                int retryCount = 0;
                try {
                    String name = cacheFile.getName();
                    // A name ending in _123_2.ich gives createdAt 123 and retryCount 2.
                    Matcher matcher = Pattern.compile(".*_(\\d+)_(\\d+).ich").matcher(name);
                    if (matcher.matches()) {
                        createdAt = Long.parseLong(matcher.group(1));
                        retryCount = Integer.parseInt(matcher.group(2));
                        matcher.reset(String.valueOf(retryCount + 1));
                    }
                } catch (Exception e) {
                    LifecycleTracker.logError(e);
                }
                // both limits shrink as the number of cached files grows
                int divisor = (length / 1000) + 1;
                int scaledAgeLimit = ageLimit / divisor;
                // The floors keep at least one day and three retries, however many files there
                // are.
                if (scaledAgeLimit < 1) {
                    scaledAgeLimit = 1;
                }
                int scaledRetryLimit = retryLimit / divisor;
                if (scaledRetryLimit < 3) {
                    scaledRetryLimit = 3;
                }
                boolean keep = false;
                // A createdAt of 0, left by an unmatched name or a parse failure, keeps keep
                // false, so the file is deleted below.
                if (createdAt > 0) {
                    // Integer division gives whole days elapsed, so a file 3.9 days old counts as
                    // 3; the file is kept only while that is under scaledAgeLimit and retryCount
                    // is under scaledRetryLimit.
                    double ageDays = (System.currentTimeMillis() - createdAt) / 86400000L;
                    keep = (long) (ageDays + 0.5) < scaledAgeLimit && retryCount < scaledRetryLimit;
                }
                if (keep) {
                    byte[] content = null;
                    try (FileInputStream fileInputStream = new FileInputStream(cacheFile)) {
                        // available() only decides whether to read at all and caps the chunk at
                        // 1024 bytes; the loop then reads to end of stream, so content holds the
                        // whole file.
                        int available = fileInputStream.available();
                        int chunkSize = available > 1024 ? 1024 : available;
                        if (chunkSize > 0) {
                            byte[] chunk = new byte[chunkSize];
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            while (true) {
                                int read = fileInputStream.read(chunk);
                                if (read == -1) {
                                    break;
                                }
                                byteArrayOutputStream.write(chunk, 0, read);
                            }
                            content = byteArrayOutputStream.toByteArray();
                        } else {
                            content = null;
                        }
                    } catch (IOException e) {
                        LifecycleTracker.logError(e);
                    }
                    // Empty or unreadable files are logged and left on disk, neither sent nor
                    // deleted.
                    if (content == null || content.length == 0) {
                        LifecycleTracker.log(cacheFile.getName() + "文件数据为空");
                    } else if (encrypted) {
                        // encrypted files are sent one by one over the socket
                        executor.execute(new SocketUploadTask(this, content, new UploadCallback() {
                            @Override
                            public void onSuccess() {
                                // The cache file is deleted only after the server accepts it, and
                                // the result of the delete is logged.
                                LifecycleTracker.log("上报缓存加密数据：" + cacheFile.getName() + "成功，删除：" + cacheFile.delete());
                            }

                            @Override
                            public void onFailure(byte[] failedData) {
                                // A failed file stays on disk and is handed to
                                // InfocHelper.renameWithIndex.
                                InfocHelper.renameWithIndex(cacheFile);
                                LifecycleTracker.log("上报缓存加密数据：" + cacheFile.getName() + "失败");
                            }
                        }));
                        // Waits one second between socket submissions; the pass does not wait for
                        // their results.
                        sleepQuietly(1000L);
                    } else {
                        // A file that would overflow the cap ends the pass and is left for the
                        // next pass.
                        if (content.length > remaining) {
                            LifecycleTracker.log("数据已经达到32K，不再追加");
                            leftOver = true;
                            break;
                        }
                        // With 1000 bytes free, a 600-byte file leaves 400, and a following
                        // 500-byte file then ends the pass.
                        remaining -= content.length;
                        buffer.put(content);
                        totalSize += content.length;
                        batchFiles.add(cacheFile);
                    }
                } else {
                    // Files that are too old, retried too often or have no creation time in their
                    // name are removed without being sent.
                    boolean delete = cacheFile.delete();
                    LifecycleTracker.log(" 文件已过期: " + cacheFile.getName() + "   ,delete :" + delete);
                }
            }
        }
        ((Buffer) buffer).rewind();
        // Encrypted passes report true after a two-second wait, whatever the socket uploads
        // return, and they never recurse.
        if (encrypted) {
            sleepQuietly(2000L);
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
            return;
        }
        String recursiveMessage = "Recursive";
        // When every file was skipped, deleted or stopped the pass by overflowing, nothing is
        // posted and the pass reports true.
        if (totalSize == 0) {
            LifecycleTracker.log("批量上报数据为空，无需上报");
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
            return;
        }
        byte[] batch = new byte[totalSize];
        buffer.get(batch);
        ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
        boolean success = false;
        try {
            // The file contents are joined into one block and compressed as a single gzip stream;
            // closing that stream finishes it before its bytes are taken.
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(compressedStream);
            gzipOutputStream.write(batch);
            gzipOutputStream.close();
            byte[] compressed = compressedStream.toByteArray();
            if (compressed == null) {
                LifecycleTracker.log("获取数据为null");
                success = false;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("批量上报数据条数：");
                sb.append(batchFiles.size());
                sb.append("  原始数据大小：");
                sb.append(totalSize);
                sb.append("  压缩后数据大小：");
                sb.append(compressed.length);
                LifecycleTracker.log(sb.toString());
                // No callback is passed, so the outcome comes only from the return value.
                success = postData(this.baseUrl + "/bulk/v2/", compressed, null);
            }
            if (success) {
                LifecycleTracker.log("批量上报成功");
                // Only files in this batch are deleted or renamed; files the loop never reached
                // stay for a later pass.
                for (File sentFile : batchFiles) {
                    if (!sentFile.delete()) {
                        LifecycleTracker.log("删除数据失败" + sentFile.getName());
                    }
                }
            } else {
                LifecycleTracker.log("批量上报失败");
                for (File failedFile : batchFiles) {
                    InfocHelper.renameWithIndex(failedFile);
                }
            }
            compressedStream.close();
        } catch (IOException e) {
            LifecycleTracker.logError(e);
        }
        // Pauses one second before the next pass or the final callback.
        sleepQuietly(1000L);
        // files left over after the size limit are sent in another pass
        if (leftOver) {
            LifecycleTracker.log(recursiveMessage);
            // The recursive call rescans dir and takes the next batch from what is left; only the
            // last pass calls resultCallback.
            uploadDirectory(dir, resultCallback);
        } else if (resultCallback != null) {
            // Reports the outcome of this pass's bulk post alone.
            resultCallback.onResult(success);
        }
    }
}
