package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback server (feedback-primary.example / feedback-secondary.example, POST
 * /submit): it parses the multipart/form-data upload the app's FeedbackSender makes, keeps each
 * accepted submission (its text fields and the names and sizes of its file parts) and answers
 * JSON {"code":0,"id":n}. A submission without content or contact is refused with
 * {"code":1,"msg":"missing <field>"}; anything but a multipart POST to /submit gets 400.
 */
public final class FeedbackServer implements HttpHandler {

    /** One accepted submission. */
    public static final class Submission {
        public final Map<String, String> fields;
        public final Map<String, Integer> fileSizes;

        Submission(Map<String, String> fields, Map<String, Integer> fileSizes) {
            this.fields = fields;
            this.fileSizes = fileSizes;
        }
    }

    private final List<Submission> submissions = Collections.synchronizedList(new ArrayList<>());

    public List<Submission> submissions() {
        return submissions;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || !"/submit".equals(exchange.getRequestURI().getPath())
                || contentType == null || !contentType.startsWith("multipart/form-data")
                || !contentType.contains("boundary=")) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, Integer> files = new LinkedHashMap<>();
        parse(body, boundary, fields, files);

        String reply;
        if (isBlank(fields.get("content"))) {
            reply = "{\"code\":1,\"msg\":\"missing content\"}";
        } else if (isBlank(fields.get("contact"))) {
            reply = "{\"code\":1,\"msg\":\"missing contact\"}";
        } else {
            submissions.add(new Submission(fields, files));
            reply = "{\"code\":0,\"id\":" + submissions.size() + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(byte[] body, String boundary, Map<String, String> fields, Map<String, Integer> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return;
            }
            partStart += 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                return;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                return;
            }
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2;
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    files.put(name, dataEnd - dataStart);
                } else {
                    fields.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) {
            marker = ";" + key + "=\"";
            start = headers.indexOf(marker);
        }
        if (start < 0) {
            return null;
        }
        start += marker.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
