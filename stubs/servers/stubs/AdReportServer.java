package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad server's report endpoint (host adreport.example) that the ad SDK's
 * ReportTask pings with each ad action. GET /rp with the action's parameters (posid, ac, ...) is
 * recorded and answered 204; anything else, or a report without posid or action, gets 400.
 */
public class AdReportServer implements HttpHandler {
    public static final String HOST = "adreport.example";

    private final List<Map<String, String>> reports = new ArrayList<>();

    public static AdReportServer serve() {
        AdReportServer server = new AdReportServer();
        StubHosts.serve(HOST, server);
        return server;
    }

    /** The reports received so far, each as its parameters. */
    public synchronized List<Map<String, String>> getReports() {
        return new ArrayList<>(reports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubHosts.parseQuery(exchange.getRequestURI().getRawQuery());
        if (!"/rp".equals(exchange.getRequestURI().getPath()) || !params.containsKey("posid") || !params.containsKey("ac")) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        synchronized (this) {
            reports.add(params);
        }
        exchange.sendResponseHeaders(204, -1);
    }
}
