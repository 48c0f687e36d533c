package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stands in for the Wi-Fi connection probe host (img.probe.example) that the safety check asks for a
 * small test file. It serves the files of a data folder by request path (404 for a missing one). In
 * captive-portal mode it answers every request with a 302 to its login page (/portal/login, the given
 * file), as a Wi-Fi that wants a sign-in does.
 */
public final class WifiProbeServer implements HttpHandler {
    public static final String HOST = "img.probe.example";

    private static final String LOGIN_PATH = "/portal/login";

    private final Path root;
    private final Path loginPage;

    private WifiProbeServer(Path root, Path loginPage) {
        this.root = root;
        this.loginPage = loginPage;
    }

    /** Serves the files under root, e.g. root/security/speedtest/test for /security/speedtest/test. */
    public static WifiProbeServer files(Path root) {
        return new WifiProbeServer(root, null);
    }

    /** Redirects every request to the login page, whose body is the given file. */
    public static WifiProbeServer captivePortal(Path loginPage) {
        return new WifiProbeServer(null, loginPage);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file;
        if (loginPage != null) {
            if (!LOGIN_PATH.equals(path)) {
                exchange.getResponseHeaders().set("Location", "http://" + HOST + LOGIN_PATH);
                exchange.sendResponseHeaders(302, -1);
                return;
            }
            file = loginPage;
        } else {
            file = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
