package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers the app names on *.example hosts (catalogue, images, promo JSON,
 * device registration); stubs/hosts maps those names to 127.0.0.1. GET serves the files of
 * stubs/www by path, whatever the host; POST to /service/storeGCM/app records app_id and
 * device_token and answers JSON.
 */
public class StubServer implements HttpHandler {
    public static final String REGISTRATION_PATH = "/service/storeGCM/app";
    /** Every registration received, oldest first. */
    public static final List<Map<String, String>> registrations = new ArrayList<>();
    /** Every GET path asked for, oldest first. */
    public static final List<String> requests = new ArrayList<>();

    private static HttpServer server;
    private final File root;

    private StubServer(File root) {
        this.root = root;
    }

    /** Starts the server on port 80, once; later calls return at once. */
    public static synchronized void start(File root) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", new StubServer(root));
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/www"));
        System.out.println("stand-in server on port 80");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && REGISTRATION_PATH.equals(path)) {
            Map<String, String> form = parseForm(read(exchange.getRequestBody()));
            synchronized (registrations) {
                registrations.add(form);
            }
            boolean complete = form.containsKey("app_id") && form.containsKey("device_token");
            answer(exchange, complete ? 200 : 400, "application/json",
                    ("{\"success\":" + (complete ? 1 : 0) + "}").getBytes("UTF-8"));
            return;
        }
        synchronized (requests) {
            requests.add(path);
        }
        File file = new File(root, path);
        if (!"GET".equals(exchange.getRequestMethod()) || path.contains("..") || !file.isFile()) {
            answer(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        answer(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".html")) return "text/html";
        return "application/json";
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
