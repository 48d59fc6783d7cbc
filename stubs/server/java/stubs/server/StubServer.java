// Stand-in of the tracker platform's server, written for tests and the start runner.
// It is not the real platform: a small in-process HTTP server whose answers follow the request and
// the in-memory Store.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes each request by its path (without the leading slash) to a {@link Handler}; the object
 * the handler returns is written as the JSON body. Unknown paths get HTTP 404.
 *
 * <p>New endpoints: {@code server.routes().put("Some/Path", r -> StubServer.ok(...))}, or a module
 * class with {@code static void register(Map<String, Handler> routes, Store store)} called from
 * {@link #start(int)} like {@link UserApi}.
 */
public final class StubServer {

    /**
     * Answers one endpoint; the result is serialized with Gson (usually {@link #ok}/{@link #fail}),
     * or sent as it is when it is a byte[] (a file).
     */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** What a handler sees of the HTTP request. */
    public static final class Request {
        public final String path;
        public final String method;
        /** Header names as sent; look them up with {@link #header}, which ignores case. */
        public final Map<String, String> headers;
        /** Query string and form-encoded body merged (body wins on clashes). */
        public final Map<String, String> params;
        /** Raw body text (may be empty). */
        public final String body;
        private final String contentType;

        Request(String path, String method, Map<String, String> headers, Map<String, String> params,
                String body, String contentType) {
            this.path = path;
            this.method = method;
            this.headers = Collections.unmodifiableMap(headers);
            this.params = Collections.unmodifiableMap(params);
            this.body = body;
            this.contentType = contentType;
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        /** A form or query parameter, or else a plain field of a JSON body. */
        public String param(String name) {
            String v = params.get(name);
            if (v == null) {
                JsonElement e = json().get(name);
                v = e != null && e.isJsonPrimitive() ? e.getAsString() : null;
            }
            return v;
        }

        public String param(String name, String def) {
            String v = param(name);
            return v == null ? def : v;
        }

        /** Token from the "Token" header, else from the "Token" parameter; null if neither. */
        public String token() {
            String t = header("Token");
            return t != null && !t.isEmpty() ? t : param("Token");
        }

        /** The body parsed as a JSON object when the content type is application/json, else an empty object. */
        public JsonObject json() {
            if (contentType == null || !contentType.toLowerCase().contains("application/json")
                    || body.trim().isEmpty()) {
                return new JsonObject();
            }
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** Success envelope: {"Code":1,"Message":"OK","Data":data}. */
    public static Map<String, Object> ok(Object data) {
        return envelope(1, "OK", data);
    }

    /** Failure envelope: {"Code":0,"Message":msg,"Data":null}. */
    public static Map<String, Object> fail(String msg) {
        return envelope(0, msg, null);
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Code", code);
        m.put("Message", msg);
        m.put("Data", data);
        return m;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private volatile boolean log = Boolean.getBoolean("stub.log");

    private StubServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with a Store loaded from seed.json. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer s = new StubServer(http, Store.load());
        UserApi.register(s.routes, s.store);
        // app
        AppApi.register(s.routes, s.store);

        // device
        DeviceApi.register(s.routes, s.store);

        // map
        MapApi.register(s.routes, s.store);

        // msg, fence
        MsgApi.register(s.routes, s.store);
        FenceApi.register(s.routes, s.store);

        // statistics, obd
        StatisticsApi.register(s.routes, s.store);
        ObdApi.register(s.routes, s.store);

        // shouhu, qiweishi, individualandstudent
        IndividualAndStudentApi.register(s.routes, s.store);
        ShouHuApi.register(s.routes, s.store);

        http.createContext("/", s::dispatch);
        http.setExecutor(s.executor);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    /** Path (no leading slash) to handler; add or replace entries freely, also while running. */
    public Map<String, Handler> routes() {
        return routes;
    }

    /** Turns the one-line-per-request log on stderr on or off (also -Dstub.log=true). */
    public StubServer log(boolean on) {
        this.log = on;
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) return h;
        for (Map.Entry<String, Handler> e : routes.entrySet()) { // the platform ignores path case
            if (e.getKey().equalsIgnoreCase(path)) return e.getValue();
        }
        return null;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status;
        Object result;
        // A target that starts with "//" reads as an authority and a path: a web server takes the
        // doubled slash as one, and so does this. A proxied request names its host with a scheme.
        URI uri = ex.getRequestURI();
        String path = ((uri.getScheme() != null || uri.getAuthority() == null ? "" : "/" + uri.getAuthority()) + uri.getPath())
                .replaceAll("/+", "/").replaceAll("^/", "");
        try {
            Handler h = find(path);
            if (h == null) {
                status = 404;
                result = fail("No such endpoint: " + path);
            } else {
                status = 200;
                result = h.handle(readRequest(ex, path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            result = fail(e.toString());
        }
        boolean file = result instanceof byte[];
        byte[] out = file ? (byte[]) result : GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        if (log) System.err.println("[stub] " + ex.getRequestMethod() + " /" + path + " -> " + status);
    }

    private static Request readRequest(HttpExchange ex, String path) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> {
            if (!v.isEmpty()) headers.put(k, v.get(0));
        });
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if (contentType != null && contentType.toLowerCase().contains("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        return new Request(path, ex.getRequestMethod(), headers, params, body, contentType);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Starts on the port given as the first argument (default 0) and prints the base URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer s = start(port).log(true);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
    }
}
