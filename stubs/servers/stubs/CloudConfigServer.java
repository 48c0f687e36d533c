package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the cloud-config server (host cloudcfg.example) that the app's cloud config
 * (com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager) fetches from. It answers
 * GET /cloudconfig/get from a data file (a JSON object with "interval" and "records"): each record
 * (func_type, section, priority, data) goes to the requests whose product, and channel when the
 * record names one, match. A request without a product is refused (ret 1).
 */
public class CloudConfigServer implements HttpHandler {
    public static final String HOST = "cloudcfg.example";

    private volatile JSONObject config;
    private volatile int requests;

    public CloudConfigServer(JSONObject config) {
        this.config = config;
    }

    /** Serves the given data file (a test resource) on the cloud-config host. */
    public static CloudConfigServer serve(String resource) throws Exception {
        CloudConfigServer server = new CloudConfigServer(load(resource));
        StubHosts.serve(HOST, server);
        return server;
    }

    public static JSONObject load(String resource) throws Exception {
        try (InputStream in = CloudConfigServer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("no resource " + resource);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /** Replaces the data the server answers from. */
    public void setConfig(JSONObject config) {
        this.config = config;
    }

    public int getRequestCount() {
        return requests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests++;
        if (!"GET".equals(exchange.getRequestMethod()) || !"/cloudconfig/get".equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        Map<String, String> query = StubHosts.parseQuery(exchange.getRequestURI().getRawQuery());
        JSONObject response = new JSONObject();
        try {
            String product = query.get("product");
            if (product == null || product.isEmpty()) {
                response.put("ret", 1);
                response.put("msg", "no product");
            } else {
                JSONObject data = config;
                JSONArray matched = new JSONArray();
                JSONArray records = data.optJSONArray("records");
                for (int i = 0; records != null && i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    if (!product.equals(record.optString("product"))) {
                        continue;
                    }
                    String channel = record.optString("channel", "");
                    if (!channel.isEmpty() && !channel.equals(query.get("channel"))) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("func_type", record.getInt("func_type"));
                    item.put("section", record.getString("section"));
                    if (record.has("priority")) {
                        item.put("priority", record.getInt("priority"));
                    }
                    item.put("data", record.get("data"));
                    matched.put(item);
                }
                response.put("ret", 0);
                response.put("interval", data.optLong("interval", 0));
                response.put("data", matched);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            return;
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
