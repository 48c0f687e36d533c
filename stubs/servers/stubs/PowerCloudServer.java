package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the power cloud the boost engine asks for the rules of running packages
 * (com.alterel.sdk.cmpowercloudsdkjar.PowerSavingRulesQuery, host power.cleancloud.example, POST
 * /bsa or /bsai with {"ps": [{"p": md5 of the package, ...}], "m": model, "a": API level}). It
 * answers {"s": [rules]} from a data file {"rules": {package: {"p": code, "t": type, "g": [...],
 * "e": [...]}}}: a rule for each asked md5 that is the md5 of a package it has a rule
 * for, with "m" set to that md5.
 */
public class PowerCloudServer implements HttpHandler {
    public static final String HOST = "power.cleancloud.example";

    private final JSONObject rules;
    private final List<String> askedMd5s = new ArrayList<String>();

    public PowerCloudServer(JSONObject data) {
        this.rules = data.optJSONObject("rules");
    }

    public static PowerCloudServer serve(String resource) throws Exception {
        PowerCloudServer server = new PowerCloudServer(CloudConfigServer.load(resource));
        StubHosts.serve(HOST, server);
        return server;
    }

    public static void stop() {
        StubHosts.remove(HOST);
    }

    /** the package md5s asked so far */
    public synchronized List<String> getAskedMd5s() {
        return new ArrayList<String>(askedMd5s);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !("/bsa".equals(path) || "/bsai".equals(path))) {
            CleanCloudServer.send(exchange, 404, "");
            return;
        }
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray statuses = request.getJSONArray("ps");
            JSONArray answer = new JSONArray();
            for (int i = 0; i < statuses.length(); i++) {
                String md5 = statuses.getJSONObject(i).getString("p");
                synchronized (this) {
                    askedMd5s.add(md5);
                }
                for (Iterator<String> it = rules == null ? null : rules.keys(); it != null && it.hasNext(); ) {
                    String pkg = it.next();
                    if (md5.equals(CleanCloudServer.md5(pkg))) {
                        JSONObject rule = new JSONObject(rules.getJSONObject(pkg).toString());
                        rule.put("m", md5);
                        answer.put(rule);
                    }
                }
            }
            CleanCloudServer.send(exchange, 200, new JSONObject().put("s", answer).toString());
        } catch (Exception e) {
            CleanCloudServer.send(exchange, 400, "");
        }
    }
}
