// Backend stand-in for tests and local runs, not the real service: an in-memory HTTP server that answers
// the app's Retrofit service paths from stubs/backend/seed.json and the requests it receives.
package stubs.backend;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP exchange becomes a Req, is matched against the routes added through route, and the
 * chosen handler runs while holding the lock on backend, so requests served by the four pool
 * threads change seed state one at a time. The constructor hands itself to backend.routes before
 * start launches the server, so routes are in place before any request arrives. A handler's plain
 * result becomes a 200 JSON answer. An ApiError is sent with its own status and body, and any
 * other RuntimeException gives a 500. A path that no route fits gives a 404, and a path that fits
 * only under another method gives a 405.
 */
public final class BackendStub {

    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class).lenient();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Backend backend;
    private final List<Route> routes = new ArrayList<>();

    private BackendStub(HttpServer server, Map<String, Object> seed) {
        this.server = server;
        this.backend = new Backend(seed);
        backend.routes(this);
        server.createContext("/", this::exchange);
        server.setExecutor(executor);
    }

    /** Serves on localhost:port (0 = any free port) with the seed at system property backend.seed, else stubs/backend/seed.json. */
    @SuppressWarnings("unchecked")
    public static BackendStub start(int port) throws IOException {
        String seedPath = System.getProperty("backend.seed", "stubs/backend/seed.json");
        Map<String, Object> seed = (Map<String, Object>) parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        BackendStub stub = new BackendStub(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), seed);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getBaseUrl());
    }

    // ---- routing ----

    interface Handler {
        Object handle(Req req);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.segments = split(path);
            this.handler = handler;
        }

        /** The path parameters when the path fits this route's segments ("{name}" matches any one segment), else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = dispatch(new Req(ex));
        } catch (ApiError e) {
            res = Res.json(e.status, e.body());
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.json(500, new ApiError(500, null, String.valueOf(e)).body());
        }
        byte[] body = !res.substituteBaseUrl ? res.body
                : new String(res.body, StandardCharsets.UTF_8).replace("{baseUrl}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        ex.getResponseHeaders().set("Cache-Control", "GET".equals(ex.getRequestMethod()) ? "max-age=0" : "no-store");
        ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Picks the route of the request's method with the fewest path parameters, so "customers/session" wins over "customers/{customerId}". */
    private Res dispatch(Req req) {
        String[] path = split(req.path);
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(path);
            pathKnown |= params != null;
            if (params != null && route.method.equals(req.method) && (best == null || params.size() < bestParams.size())) {
                best = route;
                bestParams = params;
            }
        }
        Backend.failIf(best == null && pathKnown, 405, "VALIDATION", "Method " + req.method + " not allowed on " + req.path);
        Backend.failIf(best == null, 404, "VALIDATION", "No such path: " + req.path);
        req.params.putAll(bestParams);
        Object result;
        synchronized (backend) {
            result = best.handler.handle(req);
        }
        return result instanceof Res ? (Res) result : Res.json(200, result);
    }

    // ---- request / response ----

    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final String token;
        final String contentType;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            token = ex.getRequestHeaders().getFirst("X-Auth-Token");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String rawQuery = ex.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            body = out.toByteArray();
        }

        String param(String name) {
            return params.containsKey(name) ? decode(params.get(name)) : null;
        }

        /** The JSON body as the given type (Map for an object, List for an array, String...); a 400 when it is missing or not that. */
        <T> T json(Class<T> type) {
            Object value;
            try {
                value = parse(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                value = null;
            }
            Backend.failIf(!type.isInstance(value), 400, "VALIDATION", "A JSON " + type.getSimpleName() + " body is required");
            return type.cast(value);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> jsonObject() {
            return json(Map.class);
        }

        /** Percent-decoding; a "+" stays a plus (the app's client encodes spaces as %20), as in the dates' "+0000". */
        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static final class Res {
        final int status;
        final String contentType;
        final byte[] body;
        final boolean substituteBaseUrl;

        private Res(int status, String contentType, byte[] body, boolean substituteBaseUrl) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.substituteBaseUrl = substituteBaseUrl;
        }

        /** JSON and text answers have "{baseUrl}" replaced by the server's base URL; binary ones are sent as they are. */
        static Res json(int status, Object value) {
            return new Res(status, "application/json; charset=UTF-8", JSON.toJson(value).getBytes(StandardCharsets.UTF_8), true);
        }

        static Res text(String contentType, String text) {
            return new Res(200, contentType, text.getBytes(StandardCharsets.UTF_8), true);
        }

        static Res bytes(String contentType, byte[] bytes) {
            return new Res(200, contentType, bytes, false);
        }
    }

    /** An error answer; its body has the shape of the app's Fan360Error (type, message, fields). */
    static final class ApiError extends RuntimeException {
        final int status;
        final String type;
        final List<Object> fields = new ArrayList<>();

        ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }

        ApiError field(String errorType, String id, String message) {
            fields.add(Backend.obj("errorType", errorType, "id", id, "message", message));
            return this;
        }

        Map<String, Object> body() {
            return Backend.obj("type", type, "message", getMessage(), "fields", fields);
        }
    }

    // ---- JSON and dates ----

    /** Parses JSON into maps, lists, strings, booleans and numbers (whole numbers as Long). */
    static Object parse(String json) {
        try {
            return copy(JSON.fromJson(json));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String toJson(Object value) {
        return JSON.toJson(value);
    }

    /** A deep copy of parsed JSON: maps and lists are rebuilt, whole doubles become longs. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !Double.isInfinite((Double) value)) {
            return ((Double) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> map.put(k, copy(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<Object>) value).forEach(item -> list.add(copy(item)));
            return list;
        }
        return value;
    }

    static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Reads the app's date form (2024-05-01T19:00:00+0000); "Z" and "+00:00" offsets are accepted too. */
    static Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(text.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2").replaceAll("Z$", "+0000"));
        } catch (ParseException e) {
            throw new ApiError(400, "VALIDATION", "Bad date: " + text);
        }
    }
}
