// Stand-in for the app's API server, which can't be had: a small HTTP server on loopback (JDK only)
// answering the /m/... endpoints the SDK's network classes (sdk/core/internal/network) call, from the
// state in Store, seeded from seed.json. By hand:  java -cp <classes>:stubs/server com.teltedex.stubs.server.ApiServer PORT [seed.json]
// In tests:  ApiServer server = ApiServer.start(0); ... server.baseUrl() ... server.stop();
package com.teltedex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    private static final Pattern WITH_ID = Pattern.compile("^/m/(run_sheets|orders|tasks)/([^/]+)(/.*)?$");

    private final String seedText;
    private final HttpServer http;
    private final ExecutorService executor;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile Store store;
    private volatile boolean log;

    private ApiServer(int port, String seedText) throws IOException {
        this.seedText = seedText;
        this.store = new Store(seedText);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 at the port (0: a free one), seeded from seed.json on the class path or in stubs/server. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, defaultSeed());
    }

    public static ApiServer start(int port, Path seedFile) throws IOException {
        return new ApiServer(port, Files.readString(seedFile));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ApiServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        server.log = true;
        System.out.println("API server stand-in listening on " + server.baseUrl()
                + " (driver " + server.email() + " / " + server.password() + ")");
    }

    private static String defaultSeed() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String path : List.of("stubs/server/seed.json", "seed.json")) {
            if (Files.isRegularFile(Paths.get(path))) return Files.readString(Paths.get(path));
        }
        throw new IOException("seed.json not found on the class path nor in stubs/server");
    }

    // ---- Java API for tests ----

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the base the SDK's server URL setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Back to the seed: state, sessions, push tokens, locations and the request log. */
    public void reset() {
        store = new Store(seedText);
        requests.clear();
    }

    public String email() { return store.email; }

    public String password() { synchronized (store) { return store.password; } }

    public List<String> pushTokens() { synchronized (store) { return new ArrayList<>(store.pushTokens); } }

    /** Reported locations, each {lat, lng}, oldest first. */
    public List<double[]> locations() { synchronized (store) { return new ArrayList<>(store.locations); } }

    public Set<String> liveTokens() {
        synchronized (store) {
            Set<String> live = new LinkedHashSet<>();
            store.sessions.forEach((token, state) -> { if (state.equals("live")) live.add(token); });
            return live;
        }
    }

    /** Requests seen, as "METHOD /path?query", oldest first. */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    public Map<String, Object> driver() { return store.driver(); }

    public Map<String, Object> company() { return store.company(); }

    /** Changes one company setting (Company2.meta), e.g. setCompanyMeta("usePodSignature", true). */
    public void setCompanyMeta(String key, Object value) { store.setCompanyMeta(key, value); }

    public Map<String, Object> runSheet(String id) { return store.runSheet(id); }

    /** The stored task order of a run sheet. */
    @SuppressWarnings("unchecked")
    public List<String> taskOrder(String runSheetId) {
        synchronized (store) { return new ArrayList<>((List<String>) store.findRunSheet(runSheetId).get("tasks")); }
    }

    public Map<String, Object> order(String id) { return store.order(id); }

    /** A task as kept, with its parcels and the proof-of-delivery fields ("pod") it was given; null if unknown. */
    public Map<String, Object> task(String id) {
        synchronized (store) {
            Map<String, Object> task = store.tasks.get(id);
            if (task == null) return null;
            Map<String, Object> out = store.renderTask(task);
            out.put("pod", Json.copy(task.get("pod")));
            return out;
        }
    }

    public Map<String, Object> parcel(String id) { synchronized (store) { return Json.copy(store.parcels.get(id)); } }

    public static String toJson(Object value) { return Json.write(value); }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        int status = 200;
        Object answer;
        try {
            answer = route(exchange, method, path, params(query));
        } catch (Store.ApiException e) {
            status = e.status;
            answer = error(e.code, e.getMessage(), method + " " + path);
        } catch (Json.ParseException e) {
            status = 400;
            answer = error(20000, "Incorrect JSON format", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = error(999999, "Server error", e.toString());
        }
        if (answer instanceof Redirect) {
            exchange.getResponseHeaders().set("Location", ((Redirect) answer).location);
            status = 302;
            answer = Map.of();
        }
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        boolean head = method.equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(bytes);
        }
        if (log) System.out.println(method + " " + path + (query == null ? "" : "?" + query) + " -> " + status);
    }

    private static final class Redirect {
        final String location;
        Redirect(String location) { this.location = location; }
    }

    private Object route(HttpExchange exchange, String method, String path, Map<String, List<String>> query) throws IOException {
        Store s = store;
        boolean update = method.equals("PUT") || method.equals("PATCH");
        // The URL-shortener API path is answered by this loopback server itself, with GET /s/
        // redirects served here as well, unlike the public Google service, which runs on its own
        // host.
        if (path.endsWith("/urlshortener/v1/url")) {
            if (!method.equals("POST")) throw notAllowed(method, path);
            return s.shorten(body(exchange), baseUrl());
        }
        if (path.startsWith("/s/") && method.equals("GET")) return new Redirect(s.expand(path.substring(3)));

        String shape = path, id = null;
        Matcher m = WITH_ID.matcher(path);
        if (m.matches()) {
            id = URLDecoder.decode(m.group(2), StandardCharsets.UTF_8);
            shape = "/m/" + m.group(1) + "/*" + (m.group(3) == null ? "" : m.group(3));
        }
        List<String> known = List.of("/m/sessions", "/m/register", "/m/locations", "/m/me", "/m/me/companies", "/m/run_sheets",
                "/m/run_sheets/*", "/m/run_sheets/*/tasks", "/m/orders/*", "/m/tasks", "/m/tasks/*/status");
        if (!known.contains(shape)) throw new Store.ApiException(404, Store.ENTITY_NOT_FOUND, "No such endpoint: " + path);
        if (shape.equals("/m/sessions") && method.equals("POST")) return s.login(body(exchange));

        String token = exchange.getRequestHeaders().getFirst("Authorization");
        s.checkToken(token);
        switch (method + " " + shape) {
            case "DELETE /m/sessions": s.logout(token); return Map.of();
            case "POST /m/register": s.register(body(exchange)); return Map.of();
            case "POST /m/locations": s.location(body(exchange)); return Map.of();
            case "GET /m/me": return s.driver();
            case "GET /m/me/companies": return s.company();
            case "GET /m/run_sheets": return s.runSheets(first(query, "from"), first(query, "to"));
            case "GET /m/run_sheets/*": return s.runSheet(id);
            case "GET /m/run_sheets/*/tasks": return s.runSheetTasks(id, query.get("ids"));
            case "GET /m/orders/*": return s.order(id);
            default:
        }
        if (update) {
            switch (shape) {
                case "/m/sessions": s.changePassword(body(exchange)); return Map.of();
                case "/m/me": return s.updateDriver(body(exchange));
                case "/m/run_sheets": return s.reorder(body(exchange));
                case "/m/tasks/*/status": return s.resolve(Map.of(id, body(exchange))).get(0);
                case "/m/tasks": return s.resolve(body(exchange));
                default:
            }
        }
        throw notAllowed(method, path);
    }

    private static Store.ApiException notAllowed(String method, String path) {
        return new Store.ApiException(405, Store.INVALID_ARGUMENT, method + " is not allowed on " + path);
    }

    private static Object body(HttpExchange exchange) throws IOException {
        return Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, List<String>> params(String rawQuery) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return out;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return out;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The error body the client reads (ErrorResponsePayload): code, message, detail. */
    private static Map<String, Object> error(int code, String message, String detail) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("message", message);
        out.put("detail", detail);
        return out;
    }
}
