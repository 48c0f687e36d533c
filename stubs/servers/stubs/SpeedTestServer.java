package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongConsumer;

/**
 * Stands in for the download-speed host (dl.speedtest.example): every *.dat path is a test file of
 * fileSize bytes, streamed in 4 KB chunks at no more than bytesPerSecond on each connection. It counts
 * the bytes it has sent and tells a listener after each chunk (the tests feed that count to the
 * device's received-bytes counter, as the network would).
 */
public final class SpeedTestServer implements HttpHandler {
    public static final String HOST = "dl.speedtest.example";

    private final long fileSize;
    private final long bytesPerSecond;
    private final AtomicLong sent = new AtomicLong();
    private volatile LongConsumer listener = total -> { };

    public SpeedTestServer(long fileSize, long bytesPerSecond) {
        this.fileSize = fileSize;
        this.bytesPerSecond = bytesPerSecond;
    }

    public void setListener(LongConsumer listener) {
        this.listener = listener;
    }

    public long bytesSent() {
        return sent.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith(".dat")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, fileSize);
        byte[] chunk = new byte[4096];
        long start = System.nanoTime();
        long written = 0;
        try (OutputStream out = exchange.getResponseBody()) {
            while (written < fileSize) {
                int n = (int) Math.min(chunk.length, fileSize - written);
                out.write(chunk, 0, n);
                out.flush();
                written += n;
                listener.accept(sent.addAndGet(n));
                // keep this connection at or under bytesPerSecond
                long dueNanos = written * 1_000_000_000L / bytesPerSecond;
                long aheadMillis = (dueNanos - (System.nanoTime() - start)) / 1_000_000L;
                if (aheadMillis > 0) {
                    Thread.sleep(aheadMillis);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException closedByClient) {
            // the app stops reading when its measuring time is up
        }
    }
}
