// Replacement of the app's API server (Urls.url = "http://service.example/api/"), which can't be had.
// It runs on this machine; the app reaches it through the JVM's standard HTTP proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests arrive in absolute form
// ("GET http://service.example/api/orders?page=1 HTTP/1.1") and are routed on their path.
// State lives in memory (Store); what other people made comes from the seed file /seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP plumbing: the server, routing, parsing of query/form/multipart params, JSON replies, auth
 * and the file download path (/files/...). The endpoints themselves live in the *Api classes.
 *
 * Conventions of the original server (a Yii2-style REST API) that the app relies on:
 * - the access token is the param "access-token" (query or body);
 * - paging is "page" (first page 1; 0 counts as 1) and "per-page" (default 10);
 * - object replies are {"code":0,"msg":..,"data":..}; a non-zero code is an error with a msg the
 *   app shows. Several callers parse the whole reply as their model (User, Order, Simple, Version,
 *   AfterSale, ...), so the fields of an object "data" are also copied to the top level;
 * - list replies are top-level JSON arrays unless a caller parses another shape;
 * - an endpoint that needs a user answers HTTP 401 to a missing or unknown token.
 */
public class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int DEFAULT_PER_PAGE = 10;
    static final int MAX_PER_PAGE = 50;
    /** One line per request on stderr; on for main(), or with -Dapiserver.log=true. */
    static volatile boolean log = Boolean.getBoolean("apiserver.log");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    private ApiServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        new AccountApi(this, store);
        new OrderApi(this, store);
        new MessageApi(this, store);
        new PostApi(this, store);
        new QuestionApi(this, store);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with fresh state from the seed. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ApiServer server = new ApiServer(http, Store.fromSeed());
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start ApiServer on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        store.deleteUploads();
    }

    /** The last SMS code sent to a phone (stands in for reading the phone), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCode(phone);
        }
    }

    public static void main(String[] a) {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8088;
        log = true;
        ApiServer server = start(port);
        System.out.println("ApiServer listening on 127.0.0.1:" + server.port());
    }

    // ------------------------------------------------------------------ routing

    interface Handler {
        JsonElement handle(Req r) throws Exception;
    }

    private static final class Route {
        final List<String> methods;
        final Pattern pattern;
        final Handler handler;

        Route(String methods, Pattern pattern, Handler handler) {
            this.methods = List.of(methods.split("\\|"));
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /**
     * Registers an endpoint under /api/. methods: "GET", "POST|PUT", ...; path: "orders/{id}/cancel".
     * A {name} segment matches digits; {*name} matches any one segment. The values are r.var(0..).
     */
    void route(String methods, String path, Handler handler) {
        String regex = path.replaceAll("\\{\\*\\w+\\}", "([^/]+)").replaceAll("\\{\\w+\\}", "(\\\\d+)");
        routes.add(new Route(methods, Pattern.compile("/api/" + regex + "/?"), handler));
    }

    private void exchange(HttpExchange ex) {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        int status;
        try {
            if (path.startsWith("/files/")) {
                status = sendFile(ex, path.substring("/files/".length()));
            } else {
                status = api(ex, method, path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            status = 500;
            try {
                send(ex, 500, error(500, "服务器内部错误"));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
        if (log) {
            System.err.println("[ApiServer] " + method + " " + path + " -> " + status);
        }
    }

    private int api(HttpExchange ex, String method, String path) throws IOException {
        Route found = null;
        Matcher m = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher mm = route.pattern.matcher(path);
            if (mm.matches()) {
                pathKnown = true;
                if (route.methods.contains(method)) {
                    found = route;
                    m = mm;
                    break;
                }
            }
        }
        if (found == null) {
            int status = pathKnown ? 405 : 404;
            send(ex, status, error(status, (pathKnown ? "不支持的请求方法: " : "接口不存在: ") + method + " " + path));
            return status;
        }
        Req r;
        JsonElement reply;
        try {
            r = new Req(ex, path, store);
            for (int i = 1; i <= m.groupCount(); i++) {
                r.vars.add(m.group(i));
            }
            synchronized (store) {
                reply = found.handler.handle(r);
            }
        } catch (ApiError e) {
            send(ex, e.http, error(e.code, e.getMessage()));
            return e.http;
        } catch (NumberFormatException | com.google.gson.JsonParseException e) {
            send(ex, 400, error(400, "参数格式不正确"));
            return 400;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ex.getResponseHeaders().putAll(r.replyHeaders);
        send(ex, 200, reply);
        return 200;
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int sendFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = name.contains("..") ? null : store.readFile(name);
        if (bytes == null) {
            send(ex, 404, error(404, "文件不存在"));
            return 404;
        }
        ex.getResponseHeaders().set("Content-Type", Store.contentType(name));
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        return 200;
    }

    // ------------------------------------------------------------------ replies

    /** {"code":0,"msg":msg,"data":data}, with the fields of an object data also at the top level. */
    static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        if (data != null && data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                if (!o.has(e.getKey()) && !"data".equals(e.getKey())) {
                    o.add(e.getKey(), e.getValue());
                }
            }
        }
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", new JsonObject());
        return o;
    }

    /** A business error: HTTP 200, code 1 and a message the app shows. */
    static ApiError fail(String msg) {
        return new ApiError(200, 1, msg);
    }

    static ApiError notFound(String msg) {
        return new ApiError(404, 404, msg);
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;
        final int code;

        ApiError(int http, int code, String msg) {
            super(msg);
            this.http = http;
            this.code = code;
        }
    }

    // ------------------------------------------------------------------ requests

    /** An uploaded multipart file. */
    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** One request: its params (query + form/multipart body), files, path variables and user. */
    static final class Req {
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, List<Upload>> files = new LinkedHashMap<>();
        final List<String> vars = new ArrayList<>();
        final Headers replyHeaders = new Headers();
        private final Store store;

        Req(HttpExchange ex, String path, Store store) throws IOException {
            this.path = path;
            this.store = store;
            parseUrlEncoded(ex.getRequestURI().getRawQuery());
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, boundary(type));
                } else if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                    parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
                } else if (type.toLowerCase().startsWith("application/json")) {
                    JsonObject json = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                        add(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            }
        }

        private void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        private void parseUrlEncoded(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private static String boundary(String contentType) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("boundary=")) {
                    String b = part.substring("boundary=".length());
                    return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
                }
            }
            throw fail("multipart 缺少 boundary");
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break; // closing delimiter
                }
                start += 2; // CRLF after the delimiter
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0) {
                    break;
                }
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
                if (next < 0) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
                String name = attr(headers, "name");
                String filename = attr(headers, "filename");
                if (name != null) {
                    if (filename != null) {
                        files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(filename, content));
                    } else {
                        add(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next + 2;
            }
        }

        private static String attr(String headers, String attr) {
            Matcher m = Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The first value of a param, or null. */
        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** The trimmed param, or def when missing or empty. */
        String p(String name, String def) {
            String v = p(name);
            return v == null || v.trim().isEmpty() ? def : v.trim();
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name, "" + def));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A required param; a missing one is a business error with "<label>不能为空". */
        String need(String name, String label) {
            String v = p(name, null);
            if (v == null) {
                throw fail(label + "不能为空");
            }
            return v;
        }

        /** Files uploaded under name (also under "name[]" / without the brackets). */
        List<Upload> uploads(String name) {
            List<Upload> list = new ArrayList<>();
            String bare = name.endsWith("[]") ? name.substring(0, name.length() - 2) : name;
            for (String n : new String[]{bare, bare + "[]"}) {
                List<Upload> l = files.get(n);
                if (l != null) {
                    for (Upload u : l) {
                        if (u.bytes.length > 0) {
                            list.add(u);
                        }
                    }
                }
            }
            return list;
        }

        /** A numeric path variable ({id}), in order of appearance. */
        int id(int index) {
            return Integer.parseInt(vars.get(index));
        }

        String token() {
            return p("access-token", null);
        }

        /** The signed-in account; HTTP 401 for a missing or unknown access token. */
        Store.Account user() {
            Store.Account a = store.accountByToken(token());
            if (a == null) {
                throw new ApiError(401, 401, "登录已失效，请重新登录");
            }
            return a;
        }

        /** The signed-in account, or null when the endpoint also serves guests. */
        Store.Account optUser() {
            return store.accountByToken(token());
        }

        /** One page of items (page from 1, per-page default 10), with Yii-style paging headers. */
        <T> JsonArray page(List<T> items, Function<T, JsonElement> view) {
            int perPage = Math.min(Math.max(i("per-page", DEFAULT_PER_PAGE), 1), MAX_PER_PAGE);
            int page = Math.max(i("page", 1), 1);
            int total = items.size();
            replyHeaders.set("X-Pagination-Total-Count", "" + total);
            replyHeaders.set("X-Pagination-Page-Count", "" + ((total + perPage - 1) / perPage));
            replyHeaders.set("X-Pagination-Current-Page", "" + page);
            replyHeaders.set("X-Pagination-Per-Page", "" + perPage);
            JsonArray out = new JsonArray();
            for (int k = (page - 1) * perPage; k < Math.min(total, page * perPage); k++) {
                out.add(view.apply(items.get(k)));
            }
            return out;
        }
    }
}
