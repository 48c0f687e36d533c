package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the hosts the app downloads files (ad APKs) from: GET /<name> answers the file of
 * that name from the folder it is given, with Content-Length and an ETag, answers 304 to a
 * matching If-None-Match, and honours "Range: bytes=N-" with 206. While busy (setBusy) it answers 503 with Retry-After instead. With
 * holdAfter set, a transfer stops after that many body bytes until release() is called, as a slow
 * link would.
 */
public final class FileHostServer implements HttpHandler {

    /** One request as it came: its Range header (or null) and the status answered. */
    public static final class Hit {
        public final String path;
        public final String range;
        public final int status;

        Hit(String path, String range, int status) {
            this.path = path;
            this.range = range;
            this.status = status;
        }
    }

    private final File folder;
    private final List<Hit> hits = Collections.synchronizedList(new ArrayList<>());
    private volatile int busyCount;
    private volatile int retryAfterSeconds;
    private volatile long holdAfter = -1;
    private volatile CountDownLatch hold = new CountDownLatch(1);
    private final CountDownLatch held = new CountDownLatch(1);

    public FileHostServer(File folder) {
        this.folder = folder;
    }

    public List<Hit> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** The next count requests get 503 with Retry-After: retryAfterSeconds. */
    public void setBusy(int count, int retryAfterSeconds) {
        this.retryAfterSeconds = retryAfterSeconds;
        this.busyCount = count;
    }

    /** Transfers pause after bytes body bytes until release(). */
    public void holdAfter(long bytes) {
        this.holdAfter = bytes;
    }

    /** Waits until a transfer is held. */
    public boolean awaitHeld(long seconds) throws InterruptedException {
        return held.await(seconds, TimeUnit.SECONDS);
    }

    public void release() {
        holdAfter = -1;
        hold.countDown();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        if (busyCount > 0) {
            busyCount--;
            hits.add(new Hit(path, range, 503));
            exchange.getResponseHeaders().set("Retry-After", String.valueOf(retryAfterSeconds));
            exchange.sendResponseHeaders(503, -1);
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
            hits.add(new Hit(path, range, 404));
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String etag = "\"" + data.length + "-" + file.lastModified() + "\"";
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            hits.add(new Hit(path, range, 304));
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        int start = 0;
        int status = 200;
        if (range != null && range.toLowerCase().startsWith("bytes=") && range.endsWith("-")) {
            start = Integer.parseInt(range.substring(6, range.length() - 1).trim());
            if (start >= data.length) {
                hits.add(new Hit(path, range, 416));
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
        }
        hits.add(new Hit(path, range, status));
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(status, data.length - start);
        try (OutputStream os = exchange.getResponseBody()) {
            long limit = holdAfter;
            if (limit >= 0 && limit < data.length - start) {
                os.write(data, start, (int) limit);
                os.flush();
                held.countDown();
                try {
                    hold.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                os.write(data, start + (int) limit, data.length - start - (int) limit);
            } else {
                os.write(data, start, data.length - start);
            }
        }
    }
}
