// Stand-in for the app's config/policy server (ApiConfig: api/queryConfigByKey, api/getPolicy): answers
// form POSTs on 127.0.0.1 from a JSON data file, read again on every request (see config.json).
// Start: java -cp target/classes:$(cat target/cp.txt) server.ConfigServer [port] [data file]
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigServer {

    public static final String DEFAULT_DATA = "stubs/server/config.json";

    private static HttpServer server;
    private static String dataFile;
    /** "section key" of each request received, e.g. "config vivo" or "policy com.lannotor.video.peight". */
    private static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** Port 0 picks a free one. Returns the base URL to put in the system property api.baseUrl. */
    public static synchronized String start(int port, String data) throws IOException {
        stop();
        dataFile = data;
        received.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ConfigServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static List<String> received() {
        return new ArrayList<>(received);
    }

    // The path may carry a prefix (the app's base URL has one): its end picks the answer.
    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String section = path.endsWith("api/queryConfigByKey") ? "config" : path.endsWith("api/getPolicy") ? "policy" : null;
        String key = "config".equals(section) ? form.get("key") : form.get("umengid");
        if (section != null) {
            received.add(section + " " + key);
        }
        // An unreadable data file answers HTTP 500, like a broken server.
        int status = section == null ? 404 : Files.isReadable(Paths.get(dataFile)) ? 200 : 500;
        JsonObject answer = status == 200 ? lookup(section, key) : error(status, "cannot answer " + path);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The entry for the key, or code 404 when the data file has none. */
    private static JsonObject lookup(String section, String key) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject entries = data.getAsJsonObject(section);
        if (key == null || entries == null || !entries.has(key)) {
            return error(404, "no " + section + " for key " + key);
        }
        return entries.getAsJsonObject(key);
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("Config server at " + url + " (run the app with -Dapi.baseUrl=" + url + ")");
    }
}
