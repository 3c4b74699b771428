// Stand-in for the platform's API server and a project's entitlements server, which cannot be had
// here: it registers test devices. A publisher's subscriber check cannot be made from this source,
// so its entitlements login always refuses (401 with a short reason, shown as the login's error).
// Run: java stubs/server/ApiServer.java [port]   (8080 if none), then point the app's API base URL
// setting (TWXPreferences.API_BASE_URL) at http://127.0.0.1:<port>/ and a project's entitlements
// server URL at http://127.0.0.1:<port>/entitlements/.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/test-devices", exchange -> {
            Map<String, String> form = form(exchange);
            String project = form.get("project");
            String device = form.get("device");
            if (isEmpty(project) || isEmpty(device)) {
                reply(exchange, 400, "project and device are required");
            } else {
                reply(exchange, 200, "{\"project\":" + json(project) + ",\"device\":" + json(device) + "}");
            }
        });
        server.createContext("/entitlements/login", exchange -> {
            reply(exchange, 401, "No subscriber check here: login refused");
        });
        server.start();
        System.out.println("API server at http://127.0.0.1:" + port + "/");
    }

    /** The fields of a URL-encoded form body. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
