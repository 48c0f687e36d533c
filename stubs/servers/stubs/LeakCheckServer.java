package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the account-leak query server (leakcheck.example) that the account check asks:
 * GET /v1/breaches?account=... answers {"account": ..., "breaches": [...]}, the breaches of the
 * data it is given whose "accounts" list holds the account (e-mail case-insensitively), each
 * without that list. Other paths get 404, a request without an account 400; while down (setDown)
 * every request gets 503.
 */
public final class LeakCheckServer implements HttpHandler {

    private final JSONArray breaches;
    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean down;

    /** data: {"breaches": [{"name", "domain", "title", "breachDate", "data", "logPath", "accounts": [...]}]} */
    public LeakCheckServer(String data) throws JSONException {
        breaches = new JSONObject(data).getJSONArray("breaches");
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** The accounts asked about, in order. */
    public List<String> asked() {
        synchronized (asked) {
            return new ArrayList<>(asked);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            return;
        }
        if (!"/v1/breaches".equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String account = StubHosts.parseQuery(exchange.getRequestURI().getRawQuery()).get("account");
        if (account == null || account.isEmpty()) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        asked.add(account);
        byte[] body;
        try {
            body = answer(account);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] answer(String account) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < breaches.length(); i++) {
            JSONObject breach = breaches.getJSONObject(i);
            JSONArray accounts = breach.getJSONArray("accounts");
            for (int k = 0; k < accounts.length(); k++) {
                if (accounts.getString(k).toLowerCase(Locale.ROOT).equals(account.toLowerCase(Locale.ROOT))) {
                    JSONObject item = new JSONObject(breach.toString());
                    item.remove("accounts");
                    found.put(item);
                    break;
                }
            }
        }
        return new JSONObject().put("account", account).put("breaches", found).toString()
                .getBytes(StandardCharsets.UTF_8);
    }
}
