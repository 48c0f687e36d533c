package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad-source config server (host adcfg.example) that the ad SDK's
 * AdRequestConfig fetches from. GET /posinfo?pid=&lt;publisher&gt; answers with the placements the
 * data it is given (a JSON object keyed by publisher id, each a map of placement id to its ad
 * sources) holds for that publisher, as {"ret":0,"data":{...}}; an unknown publisher gets ret 1
 * and no placements.
 */
public class AdConfigServer implements HttpHandler {
    public static final String HOST = "adcfg.example";

    private volatile JSONObject config;

    public AdConfigServer(JSONObject config) {
        this.config = config;
    }

    public static AdConfigServer serve(JSONObject config) {
        AdConfigServer server = new AdConfigServer(config);
        StubHosts.serve(HOST, server);
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !"/posinfo".equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String pid = StubHosts.parseQuery(exchange.getRequestURI().getRawQuery()).get("pid");
        JSONObject response = new JSONObject();
        try {
            JSONObject placements = pid == null ? null : config.optJSONObject(pid);
            response.put("ret", placements == null ? 1 : 0);
            response.put("data", placements == null ? new JSONObject() : placements);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
