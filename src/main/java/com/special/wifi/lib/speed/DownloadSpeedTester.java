/*
 * Measures download throughput by streaming files on five threads at once and turning the bytes
 * they receive into rates over windows of at least one second. The constructor loads primary and
 * backup URL lists from an XML asset. startSpeedCheck resets the counters, draws distinct random
 * URLs for each thread and starts the threads on one shared latch. Threads keep downloading until
 * stopSpeedCheck cancels them, and only then count down the latch that waitComplete waits on. When
 * progress is reported, each chunk adds to a shared total under speedLock and feeds updateSpeed,
 * whose peak and average rates getDownload and getUpload return.
 */
package com.special.wifi.lib.speed;

import android.content.Context;
import android.util.SparseArray;

import com.special.utils.LogUtils;
import com.special.wifi.common.ui.CursorUtils;
import com.special.wifi.lib.antivirus.scan.network.TrafficCounter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DownloadSpeedTester implements TrafficCounter {
    private static boolean running;
    /**
     * Counts threads that have read at least one chunk. resetCounters replaces it with a fresh
     * counter, so it is null until the first startSpeedCheck and isDownloading needs that call to
     * have run.
     */
    private AtomicInteger activeThreadCount;
    private Context context;
    private CountDownLatch completionLatch;
    /**
     * Start time and shared byte total of the current measuring window; both move forward only
     * when a window of one second or more is closed.
     */
    private long lastTime;
    private long lastTotalBytes;
    /**
     * Guards sharedReceived and every call to updateSpeed, since all threads report into the same
     * window state.
     */
    private final Object speedLock = new Object();
    private long sharedReceived;
    private List<String> primaryUrls;
    private List<String> secondaryUrls;
    /**
     * Its length sets how many threads, URLs and latch counts each run uses.
     */
    private DownloadThread[] threads = new DownloadThread[5];
    private int peakSpeed = 0;
    private int currentSpeed = 0;
    private long totalElapsedMs = 0;
    private long totalBytes = 0;
    /**
     * On devices with fewer than five cores, each thread calls Thread.sleep(0) after every chunk,
     * giving other threads a chance to run between reads.
     */
    private static final boolean fewCoresDevice = Runtime.getRuntime().availableProcessors() < 5;

    class DownloadThread extends Thread {
        /**
         * Set once the thread's first chunk arrives, so each thread raises activeThreadCount at
         * most once.
         */
        private boolean activeCounted;
        /**
         * Volatile so that cancel, called from another thread, sees and closes the stream this
         * thread is currently reading.
         */
        private volatile InputStream inputStream;
        private CountDownLatch doneLatch;
        boolean reportProgress;
        volatile boolean stopped;
        String url;
        String backupUrl;

        public DownloadThread(String url, String backupUrl, boolean reportProgress, CountDownLatch doneLatch) {
            this.activeCounted = false;
            this.stopped = false;
            this.url = url;
            this.backupUrl = backupUrl;
            this.reportProgress = reportProgress;
            this.doneLatch = doneLatch;
        }

        /**
         * Closing the stream makes a blocked read throw IOException. The retry loop then sees
         * stopped and the thread exits without waiting out the five-second read timeout.
         */
        public void cancel() {
            this.stopped = true;
            CursorUtils.closeQuietly(this.inputStream);
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            LogUtils.debug("KDownloader", "Start download thread>> id:" + android.os.Process.myTid());
            // Total for this thread across every connection and retry since it started. It is
            // never reset and only logged; progress reports use the shared total of all threads.
            long received = 0L;
            // keep downloading until cancelled; each round tries the primary url once and the backup url once
            while (!this.stopped) {
                int retryCount = 0;
                boolean useBackup = false;
                // The first try uses the primary URL, and an IOException switches to the backup
                // for the second and last try. After that, the outer loop starts again from the
                // primary.
                while (retryCount < 2 && !this.stopped) {
                    InputStream stream = null;
                    HttpURLConnection connection = null;
                    try {
                        String target = useBackup ? this.backupUrl : this.url;
                        LogUtils.debug("KDownloader", "URL:" + target);
                        connection = (HttpURLConnection) new URL(target).openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        stream = connection.getInputStream();
                        // Published before reading starts so that cancel can close it.
                        this.inputStream = stream;
                        byte[] buffer = new byte[4096];
                        while (!this.stopped) {
                            int read = stream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            received += read;
                            if (this.reportProgress) {
                                synchronized (DownloadSpeedTester.this.speedLock) {
                                    DownloadSpeedTester.this.sharedReceived += read;
                                    // Example: with the window opened at t=0 and 600,000 shared
                                    // bytes at t=1,200 ms, updateSpeed records 500,000 bytes per
                                    // second and opens a new window; calls made before 1,000 ms
                                    // leave the window open.
                                    DownloadSpeedTester.this.updateSpeed(new Date().getTime(), DownloadSpeedTester.this.sharedReceived);
                                }
                            }
                            if (fewCoresDevice) {
                                try {
                                    Thread.sleep(0L);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            if (!this.activeCounted) {
                                DownloadSpeedTester.this.activeThreadCount.incrementAndGet();
                                this.activeCounted = true;
                            }
                        }
                    } catch (IOException e) {
                        LogUtils.debug("KDownloader", "Meet connection problem, retry count:" + retryCount + e.getMessage());
                        // continue runs the finally block first, so the failed connection is
                        // closed before the backup URL is tried.
                        retryCount++;
                        useBackup = true;
                        continue;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        CursorUtils.closeQuietly(stream);
                    }
                    // Reached when the stream has ended or the thread was stopped. The outer loop
                    // then starts over from the primary URL, so a finished file is downloaded
                    // again until cancel.
                    break;
                }
            }
            // Counted down only once stopped is set, so the latch opens only after stopSpeedCheck
            // has cancelled every thread.
            this.doneLatch.countDown();
            LogUtils.debug("KDownloader", String.format("complete download thread<< id: %d, total data received: %d",
                    Integer.valueOf(android.os.Process.myTid()), Long.valueOf(received)));
        }
    }

    public DownloadSpeedTester(Context context) {
        this.context = context;
        loadUrlList();
    }

    /**
     * Synchronized on this object like waitComplete, so a new run cannot start while another
     * thread is blocked waiting for the previous one.
     */
    public synchronized void startSpeedCheck(boolean reportProgress) {
        int length = this.threads.length;
        this.completionLatch = new CountDownLatch(length);
        resetCounters();
        String[] urls = pickPrimaryUrls(length);
        String[] backupUrls = pickSecondaryUrls(length);
        for (int i = 0; i < length; i++) {
            // All threads share one latch sized to the thread count, so waitComplete returns only
            // when each of them has finished.
            this.threads[i] = new DownloadThread(urls[i], backupUrls[i], reportProgress, this.completionLatch);
            this.threads[i].start();
        }
        LogUtils.debug("KDownloader", "startSpeedCheckDownload:" + reportProgress);
    }

    /**
     * Draws count distinct entries without changing the list, using a partial shuffle kept in a
     * sparse map: each drawn slot is remapped to the last index still in range. Example with three
     * URLs and count 2: drawing 1 returns urls[1] and maps 1 to 2, and the next draw from {0,1}
     * returns urls[0] for 0 or urls[2] for 1. A non-empty list needs at least count entries,
     * because random.nextInt(0) throws IllegalArgumentException.
     */
    private String[] pickRandomUrls(int count, List<String> urls, String fallbackUrl) {
        int remaining = urls.size();
        String[] picked = new String[count];
        // maps a drawn index to the last index that was still in the draw range
        SparseArray<Integer> swapped = new SparseArray<>(count);
        int i = 0;
        if (remaining > 0) {
            Random random = new Random();
            for (; i < count; i++) {
                int index = random.nextInt(remaining);
                Integer mapped = swapped.get(index);
                picked[i] = urls.get(mapped != null ? mapped.intValue() : index);
                remaining--;
                Integer last = swapped.get(remaining);
                swapped.put(index, last != null ? last : remaining);
            }
        } else {
            for (; i < count; i++) {
                picked[i] = "http://dl.speedtest.example/safe/speedtest/FDFD1EF75569104A8DB823E08D06C21C.dat";
            }
        }
        return picked;
    }

    private String[] pickPrimaryUrls(int count) {
        return pickRandomUrls(count, this.primaryUrls, "http://dl.speedtest.example/safe/speedtest/FDFD1EF75569104A8DB823E08D06C21C.dat");
    }

    private String[] pickSecondaryUrls(int count) {
        return pickRandomUrls(count, this.secondaryUrls, "http://dl.speedtest.example/safe/speedtest/FDFD1EF75569104A8DB823E08D06C21C.dat");
    }

    public void stopSpeedCheck() {
        int length = this.threads.length;
        // cancel sets the flag that every loop checks and closes the stream to break a blocked
        // read. Slots are null before the first startSpeedCheck.
        for (int i = 0; i < length; i++) {
            DownloadThread downloadThread = this.threads[i];
            if (downloadThread != null) {
                downloadThread.cancel();
                downloadThread.interrupt();
            }
        }
        LogUtils.debug("KDownloader", "stopSpeedCheckDownload");
    }

    public boolean isDownloading() {
        int activeCount = this.activeThreadCount.get();
        LogUtils.debug("KDownloader", "Downloading thread count: " + activeCount);
        // The counter is never decremented, so this stays true after the threads stop until the
        // next startSpeedCheck replaces it.
        return activeCount >= 1;
    }

    public synchronized void waitComplete() {
        boolean completed = true;
        LogUtils.debug("KDownloader", "waitComplete>>" + this.completionLatch);
        // Before the first startSpeedCheck there is no latch, so the call returns at once.
        // Otherwise it holds this object's lock while waiting.
        if (this.completionLatch == null) {
            return;
        }
        // wait again when interrupted before all download threads are done
        do {
            try {
                this.completionLatch.await();
                completed = true;
            } catch (InterruptedException e) {
                completed = false;
            }
        } while (!completed);
        LogUtils.debug("KDownloader", "waitComplete<<");
    }

    /**
     * Runs before any thread starts, so the first window begins at the start time and every
     * counter starts from zero.
     */
    private void resetCounters() {
        this.peakSpeed = 0;
        this.currentSpeed = 0;
        this.totalElapsedMs = 0L;
        this.totalBytes = 0L;
        this.lastTime = new Date().getTime();
        this.lastTotalBytes = 0L;
        this.sharedReceived = 0L;
        this.activeThreadCount = new AtomicInteger(0);
    }

    private void updateSpeed(long currentTime, long receivedTotal) {
        int elapsedMs = (int) (currentTime - this.lastTime);
        int receivedBytes = (int) (receivedTotal - this.lastTotalBytes);
        // A window shorter than one second returns without moving lastTime or lastTotalBytes, so
        // its bytes count toward the next window.
        if (elapsedMs < 1000) {
            return;
        }
        this.lastTime = currentTime;
        this.lastTotalBytes = receivedTotal;
        // Bytes per second; for example, 300,000 bytes over 1,500 ms gives 200,000.
        int speed = (int) ((receivedBytes * 1000L) / elapsedMs);
        // The totals add up closed windows only and feed the average in getUpload.
        this.totalElapsedMs += elapsedMs;
        this.totalBytes += receivedBytes;
        int peak = this.peakSpeed;
        if (speed > peak) {
            peak = speed;
        }
        this.peakSpeed = peak;
        this.currentSpeed = speed;
        LogUtils.debug("KDownloader", String.format("caculate:%d-%d-%d", Integer.valueOf(peak), Integer.valueOf(speed), Integer.valueOf(getUpload())));
    }

    @Override // com.special.wifi.lib.antivirus.scan.network.TrafficCounter
    public int getDownload() {
        // Peak rate of any single window, not the latest one.
        return this.peakSpeed;
    }

    @Override // com.special.wifi.lib.antivirus.scan.network.TrafficCounter
    public int getUpload() {
        // Average over all closed windows; for example, 3,000,000 bytes over 2,000 ms gives
        // 1,500,000 bytes per second. It is zero before the first window closes.
        long elapsedMs = this.totalElapsedMs;
        if (elapsedMs != 0) {
            return (int) ((this.totalBytes * 1000) / elapsedMs);
        }
        return 0;
    }

    /**
     * Takes the item urls of the first "class" element as primary and those of the second as
     * backup. A parse or read failure leaves the lists empty or partly filled, and an empty list
     * makes pickRandomUrls use its fixed URL.
     */
    private void loadUrlList() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        this.primaryUrls = new ArrayList<>();
        this.secondaryUrls = new ArrayList<>();
        try {
            NodeList classes = factory.newDocumentBuilder()
                    .parse(this.context.getAssets().open("wifi_scan_speedtest.xml"))
                    .getDocumentElement()
                    .getElementsByTagName("class");
            Element primaryClass = (Element) classes.item(0);
            NodeList primaryItems = primaryClass.getElementsByTagName("item");
            for (int i = 0; i < primaryItems.getLength(); i++) {
                Element item = (Element) primaryItems.item(i);
                this.primaryUrls.add(item.getAttribute("url"));
            }
            Element secondaryClass = (Element) classes.item(1);
            NodeList secondaryItems = secondaryClass.getElementsByTagName("item");
            for (int i = 0; i < secondaryItems.getLength(); i++) {
                Element item = (Element) secondaryItems.item(i);
                this.secondaryUrls.add(item.getAttribute("url"));
            }
        } catch (ParserConfigurationException | SAXException | IOException unused) {
        }
    }
}
