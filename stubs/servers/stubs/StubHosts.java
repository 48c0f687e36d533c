package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Test host for the stand-in servers in stubs/servers: the outside hosts the app names (placeholders
 * under *.example) reach this machine through src/test/resources/hosts (-Djdk.net.hosts.file), where one
 * HTTP server on port 80 and one HTTPS server on port 443 of the loopback address -Dstubs.ip (127.0.0.1
 * unless the build's stub.ip says otherwise) hand each request to the handler registered for its Host header. The HTTPS certificate is made by the build (keytool, target/stub-tls.p12)
 * for *.example and *.cleancloud.example, and is the tests' trust store.
 */
public final class StubHosts {

    /** Key of the JVM-wide handler table in the system properties (see handlers()). */
    private static final String TABLE = "stubs.StubHosts.handlers";

    private StubHosts() {
    }

    /** Serves host (e.g. "news.example") with handler, on port 80 and 443, until another handler replaces it. */
    public static void serve(String host, HttpHandler handler) {
        handlers().put(host.toLowerCase(Locale.ROOT), handler);
    }

    /** Makes host unreachable again (its requests get 404). */
    public static void remove(String host) {
        handlers().remove(host.toLowerCase(Locale.ROOT));
    }

    /** The names and values of a query string or form body ("a=1&b=2"), decoded, in order; a name without "=" has "". */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * Robolectric loads this class once per sandbox (one per test configuration), but the ports exist once
     * per JVM: the servers and their handler table (JDK types only) are kept in the system properties, made
     * by the first sandbox that asks and shared by all.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, HttpHandler> handlers() {
        synchronized (System.getProperties()) {
            Object table = System.getProperties().get(TABLE);
            if (table == null) {
                table = start(new ConcurrentHashMap<String, HttpHandler>());
                System.getProperties().put(TABLE, table);
            }
            return (Map<String, HttpHandler>) table;
        }
    }

    private static Map<String, HttpHandler> start(Map<String, HttpHandler> table) {
        try {
            InetAddress local = InetAddress.getByName(System.getProperty("stubs.ip", "127.0.0.1"));
            HttpHandler dispatch = exchange -> dispatch(table, exchange);
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
            http.createContext("/", dispatch);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", dispatch);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            return table;
        } catch (Exception e) {
            throw new IllegalStateException("stub hosts cannot start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(Map<String, HttpHandler> table, HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        HttpHandler handler = table.get(host);
        try {
            if (handler == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                handler.handle(exchange);
            }
        } finally {
            exchange.close();
        }
    }
}
