package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the news server (host news.example) of the news tab (com.special.news.http.NewsService,
 * com.cm.content.onews.report.NewsRequestSender). It answers from a data file (a JSON object: "config" for
 * rss/toconf, "channels" for news/channels, "ttl", and "items", the articles of each channel keyed by the
 * channel's tertiary byte in decimal):
 * <ul>
 * <li>GET news/fresh: a page of the channel named by the scenario (0x00TTSSPP); act 1 starts at the top
 * (reset "1"), act 3 goes on from the offset the last page gave; the articles come without their body.</li>
 * <li>GET news/detail: the articles named by contentid (comma separated), with their body.</li>
 * <li>GET news/recommend: other articles of the channel of the scenario, after contentid's.</li>
 * <li>GET rss/toconf and news/channels: the config and the channel list.</li>
 * <li>POST news/report: takes the report form and keeps it.</li>
 * <li>GET img/NAME: the image file NAME from the images folder beside the data file.</li>
 * </ul>
 */
public class NewsServer implements HttpHandler {
    public static final String HOST = "news.example";

    private final JSONObject data;
    private final String imageFolder;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile boolean down = false;
    private volatile Integer ttl = null;

    public NewsServer(JSONObject data, String imageFolder) {
        this.data = data;
        this.imageFolder = imageFolder;
    }

    /** Serves the data file (a test resource) and the images in its folder's "img" folder. */
    public static NewsServer serve(String resource) throws Exception {
        String folder = resource.contains("/") ? resource.substring(0, resource.lastIndexOf('/') + 1) : "";
        NewsServer server = new NewsServer(new JSONObject(new String(read(resource), StandardCharsets.UTF_8)), folder + "img/");
        StubHosts.serve(HOST, server);
        return server;
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = NewsServer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("no resource " + resource);
            }
            return in.readAllBytes();
        }
    }

    /** While down, every request gets HTTP 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Replaces the data file's cache life (seconds) in the list headers. */
    public void setTtl(int seconds) {
        this.ttl = seconds;
    }

    /** Paths (with query) of the requests seen, in order. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The report forms posted, in order. */
    public List<Map<String, String>> getReports() {
        return new ArrayList<>(reports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(path + (rawQuery == null ? "" : "?" + rawQuery));
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        try {
            if (path.startsWith("/img/")) {
                sendImage(exchange, path.substring("/img/".length()));
                return;
            }
            Map<String, String> query = StubHosts.parseQuery(rawQuery);
            JSONObject response;
            switch (path) {
                case "/news/fresh":
                    response = page(query);
                    break;
                case "/news/detail":
                    response = detail(query);
                    break;
                case "/news/recommend":
                    response = related(query);
                    break;
                case "/rss/toconf":
                    response = new JSONObject().put("ret", 0).put("msg", "").put("data", data.getJSONObject("config"));
                    break;
                case "/news/channels":
                    response = header(0).put("data", data.getJSONArray("channels"));
                    break;
                case "/news/report":
                    reports.add(StubHosts.parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    response = new JSONObject().put("ret", 0).put("msg", "");
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
            send(exchange, "application/json; charset=utf-8", response.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private JSONObject header(int count) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", "").put("stime", String.valueOf(System.currentTimeMillis() / 1000))
                .put("count", count).put("ttl", ttl != null ? ttl : data.optInt("ttl", 600)).put("upack", "upack-" + System.currentTimeMillis())
                .put("lastupdatetime", System.currentTimeMillis());
    }

    /** The channel's tertiary byte: bits 16-23 of the scenario id. */
    private static String channelOf(String scenario) {
        return String.valueOf((Long.decode(scenario) >> 16) & 0xff);
    }

    private JSONArray channelItems(String scenario) throws Exception {
        JSONArray items = data.getJSONObject("items").optJSONArray(channelOf(scenario));
        return items == null ? new JSONArray() : items;
    }

    private JSONObject page(Map<String, String> query) throws Exception {
        JSONArray items = channelItems(query.get("scenario"));
        int count = Integer.parseInt(query.getOrDefault("count", "10"));
        boolean first = "1".equals(query.get("act"));
        int start = 0;
        if (!first && query.get("offset") != null && !query.get("offset").isEmpty()) {
            start = Integer.parseInt(query.get("offset"));
        }
        JSONArray out = new JSONArray();
        for (int i = start; i < items.length() && out.length() < count; i++) {
            out.put(withoutBody(items.getJSONObject(i)));
        }
        return header(out.length()).put("offset", String.valueOf(start + out.length()))
                .put("reset", first ? "1" : "0").put("data", out);
    }

    private JSONObject detail(Map<String, String> query) throws Exception {
        String ids = query.getOrDefault("contentid", "");
        JSONArray out = new JSONArray();
        for (String id : ids.split(",")) {
            JSONObject item = find(id);
            if (item != null) {
                out.put(item);
            }
        }
        return header(out.length()).put("data", out);
    }

    private JSONObject related(Map<String, String> query) throws Exception {
        JSONArray items = channelItems(query.get("scenario"));
        String id = query.getOrDefault("contentid", "");
        int count = Integer.parseInt(query.getOrDefault("count", "10"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length() && out.length() < count; i++) {
            JSONObject item = items.getJSONObject(i);
            if (!id.equals(item.optString("contentid"))) {
                out.put(withoutBody(item));
            }
        }
        return header(out.length()).put("data", out);
    }

    private JSONObject find(String id) throws Exception {
        JSONObject channels = data.getJSONObject("items");
        for (java.util.Iterator<String> keys = channels.keys(); keys.hasNext(); ) {
            JSONArray items = channels.getJSONArray(keys.next());
            for (int i = 0; i < items.length(); i++) {
                if (id.equals(items.getJSONObject(i).optString("contentid"))) {
                    return items.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject withoutBody(JSONObject item) throws Exception {
        JSONObject copy = new JSONObject(item.toString());
        copy.remove("body");
        return copy;
    }

    private void sendImage(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        try {
            bytes = read(imageFolder + name);
        } catch (IOException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, name.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
