package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the clean cloud the junk-clean engine asks (com.alterel.cleancloud.CloudQuery and
 * com.alterel.keniu.security.core.update.UpdateManager): hosts cache.cleancloud.example (GET
 * /query?pkgs=a,b: the cache folders of each package), residual.cleancloud.example (GET
 * /query?dirs=x,y: the packages each storage folder belongs to) and update.cleancloud.example (GET
 * /cleaner/check?version=v and /cleaner/data: the newest rule data). It answers from a data file:
 * {"cache": {pkg: {"paths": [...], "desc": ...}}, "residual": {dir: {"pkgs": [...], "name": ...}},
 * "rules": {the rule data, with its "version"}}.
 */
public class CleanCloudServer implements HttpHandler {
    public static final String CACHE_HOST = "cache.cleancloud.example";
    public static final String RESIDUAL_HOST = "residual.cleancloud.example";
    public static final String UPDATE_HOST = "update.cleancloud.example";

    private final JSONObject data;
    private volatile int requests;

    public CleanCloudServer(JSONObject data) {
        this.data = data;
    }

    /** Serves the given data file (a test resource) on the three clean cloud hosts. */
    public static CleanCloudServer serve(String resource) throws Exception {
        CleanCloudServer server = new CleanCloudServer(CloudConfigServer.load(resource));
        StubHosts.serve(CACHE_HOST, server);
        StubHosts.serve(RESIDUAL_HOST, server);
        StubHosts.serve(UPDATE_HOST, server);
        return server;
    }

    public static void stop() {
        StubHosts.remove(CACHE_HOST);
        StubHosts.remove(RESIDUAL_HOST);
        StubHosts.remove(UPDATE_HOST);
    }

    public int getRequests() {
        return requests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests++;
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            String body;
            if (CACHE_HOST.equals(host) && "/query".equals(path)) {
                body = answer(data.optJSONObject("cache"), param(query, "pkgs"), "pkg");
            } else if (RESIDUAL_HOST.equals(host) && "/query".equals(path)) {
                body = answer(data.optJSONObject("residual"), param(query, "dirs"), "dir");
            } else if (UPDATE_HOST.equals(host) && "/cleaner/check".equals(path)) {
                body = check(param(query, "version"));
            } else if (UPDATE_HOST.equals(host) && "/cleaner/data".equals(path)) {
                body = data.getJSONObject("rules").toString();
            } else {
                send(exchange, 404, "");
                return;
            }
            send(exchange, 200, body);
        } catch (Exception e) {
            send(exchange, 400, "");
        }
    }

    /**
     * The entries of the table for the asked names that it holds, each with its name under key.
     */
    private static String answer(JSONObject table, String names, String key) throws Exception {
        JSONArray results = new JSONArray();
        if (table != null && names != null) {
            for (String name : names.split(",")) {
                JSONObject entry = table.optJSONObject(name);
                if (entry != null) {
                    JSONObject result = new JSONObject(entry.toString());
                    result.put(key, name);
                    results.put(result);
                }
            }
        }
        return new JSONObject().put("results", results).toString();
    }

    /**
     * Newer data exists when the client's version is older than the rules': its size is the
     * rules' length, else 0.
     */
    private String check(String version) throws Exception {
        JSONObject rules = data.getJSONObject("rules");
        String newest = rules.optString("version", "0");
        long size = 0;
        if (version == null || Long.parseLong(newest) > Long.parseLong(version)) {
            size = rules.toString().getBytes(StandardCharsets.UTF_8).length;
        }
        return new JSONObject().put("version", newest).put("size", size).toString();
    }

    private static String param(String query, String name) throws Exception {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
