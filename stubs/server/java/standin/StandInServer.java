// Stand-in backend for tests and tries (not the real server): HTTP plumbing, router and test hooks.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Loopback HTTP server: form fields in, JSON out, always HTTP 200 except for unknown paths. */
public final class StandInServer {
    /** Computes the answer of one endpoint from the request's fields (query and form body). */
    interface Endpoint {
        JsonObject answer(Map<String, String> p);
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Endpoint> routes = new HashMap<>();

    private StandInServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts on 127.0.0.1:port (0 = any free port), seeded from -Dstandin.data or stubs/server/data. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer server = new StandInServer(http, Store.load(Path.of(System.getProperty("standin.data", "stubs/server/data"))));
        Accounts.register(server);
        Categories.register(server);
        DashboardPages.register(server);
        Plans.register(server, http);
        Discussions.register(server, http);
        Updates.register(server);
        Centres.register(server);
        Friends.register(server);
        Content.register(server, http);
        TestTaking.register(server, http);
        Results.register(server);
        Generator.register(server);
        Challenges.register(server);
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Codes "sent by SMS" (or mail) to this number or address, newest last. */
    public List<String> outbox(String phone) {
        synchronized (store) {
            return store.outbox(phone);
        }
    }

    /** For test code only: marks an order of the "orders" table paid. */
    public void markOrderPaid(String orderId) {
        synchronized (store) {
            store.markOrderPaid(orderId);
        }
    }

    /** For test code only: from now on SubmitTestJson refuses every attempt (success 0), as a server closed for maintenance would. */
    public void closeSubmissions() {
        synchronized (store) {
            store.submissionsClosed = true;
        }
    }

    /** A copy of the rows of one table (users, contactus, notifications, ...). */
    public List<JsonObject> stored(String kind) {
        synchronized (store) {
            return store.rows(kind).stream().map(JsonObject::deepCopy).toList();
        }
    }

    /** Key: the path, plus "?api=..&action=.." when the query string names an api. */
    void route(String key, Endpoint endpoint) {
        routes.put(key, endpoint);
    }

    Store store() {
        return store;
    }

    /** A request field, trimmed; "" when absent. */
    static String arg(Map<String, String> p, String key) {
        return p.getOrDefault(key, "").trim();
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 0);
        o.addProperty("message", message);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        Map<String, String> query = form(uri.getRawQuery());
        String key = query.containsKey("api") ? uri.getPath() + "?api=" + query.get("api") + "&action=" + query.getOrDefault("action", "") : uri.getPath();
        Map<String, String> p = new HashMap<>(query);
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        Endpoint endpoint = routes.get(key);
        JsonObject out;
        if (endpoint == null) {
            out = fail("The stand-in server has no endpoint " + key);
        } else {
            try {
                synchronized (store) {
                    out = endpoint.answer(p);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = fail("Stand-in server error: " + e);
            }
        }
        byte[] body = out.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(endpoint == null ? 404 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Parses "a=1&b=2"; the last value of a repeated key wins, as in PHP. */
    static Map<String, String> form(String raw) {
        Map<String, String> fields = new HashMap<>();
        if (raw == null || raw.isEmpty()) return fields;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (!k.isEmpty()) fields.put(URLDecoder.decode(k, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return fields;
    }
}
