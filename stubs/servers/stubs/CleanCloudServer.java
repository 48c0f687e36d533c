package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the clean cloud the junk-clean engine asks. Hosts:
 * cache.cleancloud.example: POST /cache/query (and /backup/cache/query), the binary cache query
 * of com.alterel.cleancloud.core.cache (packages by md5, scrambled with the query key): answers
 * {"s": [{"i": n, "d"/"f"/"dr"/"fr": places} or {"i": 0} per package]} scrambled with the query
 * secret; POST /cache/upload answers {"s": count};
 * residual.cleancloud.example: POST /dirs and /pkgs with {"q": [md5 keys]} (the residual query
 * of core.residual): the owners of the folders (by the md5 of the lower-case folder), and the
 * folders a package leaves;
 * update.cleancloud.example: GET /cleaner/check?version=v and /cleaner/data, the newest rule data.
 * It answers from a data file: {"cache": {pkg: {"d": [{"p": folder, "i": description}], "f":
 * [files], "dr"/"fr": [patterns]}}, "residual": {folder: {"pkgs": [...], "repkgs": [...],
 * "dirs": [sub-folders], "name": ...}}, "rules": {the rule data, with its "version"}}.
 */
public class CleanCloudServer implements HttpHandler {
    public static final String CACHE_HOST = "cache.cleancloud.example";
    public static final String RESIDUAL_HOST = "residual.cleancloud.example";
    public static final String UPDATE_HOST = "update.cleancloud.example";

    /** the placeholder key pair the client scrambles with (CleanCloudConfig's defaults) */
    static final String QUERY_KEY = "YOUR_QUERY_KEY";
    static final String QUERY_SECRET = "YOUR_QUERY_SECRET";

    private final JSONObject data;
    private volatile int requests;
    private volatile int cacheQueries;
    private volatile int dirQueries;
    private volatile int pkgQueries;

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

    /** cache packets, folder queries and package queries served so far */
    public int getCacheQueries() {
        return cacheQueries;
    }

    public int getDirQueries() {
        return dirQueries;
    }

    public int getPkgQueries() {
        return pkgQueries;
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
            if (CACHE_HOST.equals(host) && path.endsWith("/cache/query")) {
                cacheQueries++;
                sendBytes(exchange, cacheAnswer(exchange.getRequestBody().readAllBytes()));
                return;
            } else if (CACHE_HOST.equals(host) && path.endsWith("/cache/upload")) {
                byte[] packet = unscramble(exchange.getRequestBody().readAllBytes());
                sendBytes(exchange, scramble(new JSONObject().put("s", packet[34] & 0xFF).toString()));
                return;
            } else if (RESIDUAL_HOST.equals(host) && "/dirs".equals(path)) {
                dirQueries++;
                body = dirAnswer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (RESIDUAL_HOST.equals(host) && "/pkgs".equals(path)) {
                pkgQueries++;
                body = pkgAnswer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (UPDATE_HOST.equals(host) && "/cleaner/check".equals(path)) {
                body = check(StubHosts.parseQuery(query).get("version"));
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

    /** the cache places of each package in the packet, in its order */
    private byte[] cacheAnswer(byte[] packet) throws Exception {
        byte[] plain = unscramble(packet);
        int count = plain[34] & 0xFF;
        JSONObject cache = data.optJSONObject("cache");
        JSONArray answers = new JSONArray();
        for (int n = 0; n < count; n++) {
            String key = hex(plain, 35 + n * 16, 16);
            JSONObject answer = new JSONObject().put("i", 0);
            if (cache != null) {
                int index = 0;
                for (Iterator<String> it = cache.keys(); it.hasNext(); ) {
                    String pkg = it.next();
                    index++;
                    if (md5(pkg).equals(key)) {
                        answer.put("i", index);
                        JSONObject entry = cache.getJSONObject(pkg);
                        for (String group : new String[]{"d", "f", "dr", "fr"}) {
                            JSONArray places = entry.optJSONArray(group);
                            if (places != null) {
                                answer.put(group, places(places, group.endsWith("r")));
                            }
                        }
                    }
                }
            }
            answers.put(answer);
        }
        return scramble(new JSONObject().put("s", answers).toString());
    }

    /** the places with every field the client reads (unset ones 0) */
    private static JSONArray places(JSONArray given, boolean pattern) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            JSONObject place = given.getJSONObject(i);
            JSONObject full = new JSONObject()
                    .put("p", place.getString("p"))
                    .put("i", place.optString("i", ""))
                    .put("o", place.optInt("o", 0))
                    .put("c", place.optInt("c", 0))
                    .put("t", place.optInt("t", 0))
                    .put("f", place.optInt("f", 0))
                    .put("m", place.optInt("m", pattern ? 1 : 0))
                    .put("k", place.optInt("k", 0))
                    .put("v", place.optInt("v", 0));
            out.put(full);
        }
        return out;
    }

    /** the folders the request asks about (by md5 of the lower-case path) that the data names */
    private String dirAnswer(JSONObject request) throws Exception {
        JSONArray keys = request.optJSONArray("q");
        JSONObject residual = data.optJSONObject("residual");
        JSONArray answers = new JSONArray();
        int id = 0;
        for (Iterator<String> it = residual == null ? null : residual.keys(); it != null && it.hasNext(); ) {
            String dir = it.next();
            id++;
            String key = md5(dir.toLowerCase());
            for (int i = 0; keys != null && i < keys.length(); i++) {
                if (!key.equals(keys.optString(i))) {
                    continue;
                }
                JSONObject entry = residual.getJSONObject(dir);
                JSONObject answer = new JSONObject().put("k", key).put("id", id);
                if (entry.has("dirs")) {
                    answer.put("t", 3).put("d", entry.getJSONArray("dirs"));
                } else {
                    answer.put("t", 2);
                    answer.put("p", entry.optJSONArray("pkgs") == null ? new JSONArray() : entry.getJSONArray("pkgs"));
                    if (entry.has("repkgs")) {
                        answer.put("rp", entry.getJSONArray("repkgs"));
                    }
                }
                if (entry.has("name")) {
                    answer.put("n", entry.getString("name"));
                }
                answers.put(answer);
            }
        }
        return new JSONObject().put("r", answers).toString();
    }

    /** the folders each asked package (by md5 of its name) owns in the data */
    private String pkgAnswer(JSONObject request) throws Exception {
        JSONArray keys = request.optJSONArray("q");
        JSONObject residual = data.optJSONObject("residual");
        JSONArray answers = new JSONArray();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.optString(i);
            JSONArray dirs = new JSONArray();
            String owner = null;
            for (Iterator<String> it = residual == null ? null : residual.keys(); it != null && it.hasNext(); ) {
                String dir = it.next();
                JSONArray pkgs = residual.getJSONObject(dir).optJSONArray("pkgs");
                for (int p = 0; pkgs != null && p < pkgs.length(); p++) {
                    if (md5(pkgs.getString(p)).equals(key)) {
                        owner = pkgs.getString(p);
                        dirs.put(dir);
                    }
                }
            }
            if (owner != null) {
                answers.put(new JSONObject().put("k", key).put("id", Math.abs(owner.hashCode() % 100000) + 1)
                        .put("t", 3).put("d", dirs));
            }
        }
        return new JSONObject().put("r", answers).toString();
    }

    private static byte[] unscramble(byte[] packet) {
        byte[] plain = packet.clone();
        rc4(plain, 8, plain.length - 8, QUERY_KEY.getBytes(StandardCharsets.UTF_8));
        return plain;
    }

    private static byte[] scramble(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        rc4(bytes, 0, bytes.length, QUERY_SECRET.getBytes(StandardCharsets.UTF_8));
        return bytes;
    }

    private static void rc4(byte[] buf, int off, int len, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        for (int k = off, i = 0, j = 0; k < off + len; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            buf[k] ^= (byte) s[(s[i] + s[j]) & 0xFF];
        }
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return hex(d, 0, d.length);
    }

    private static String hex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) {
            sb.append(String.format("%02x", b[i] & 0xFF));
        }
        return sb.toString();
    }

    private static void sendBytes(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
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

    /** A JSON answer (none when body is empty); also PowerCloudServer's. */
    static void send(HttpExchange exchange, int code, String body) throws IOException {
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
