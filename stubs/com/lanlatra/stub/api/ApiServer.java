// Stand-in for the app's backend API server (it can't be had here): a small HTTP server on 127.0.0.1
// that answers only the endpoints the app calls, in the {"code","msg","data"} shape BaseResponse reads,
// working on in-memory state seeded from api-data.json beside it.
package com.lanlatra.stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ApiServer {
    public static final int DEFAULT_PORT = 18080;
    public static final int OK = 200;

    /** One endpoint: returns the response's data, or throws ApiError for a failed answer. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    public static final class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        /** Query, form and top-level JSON body fields. */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private static final Gson GSON = new Gson();
    private final Map<String, Handler> routes = new HashMap<>();
    /** The in-memory state, seeded from api-data.json; each area reads and changes its own key. */
    public final JsonObject data;
    private HttpServer server;

    public ApiServer() {
        try (InputStream in = ApiServer.class.getResourceAsStream("api-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        IndexEndpoints.register(this);
        UserEndpoints.register(this);
        CommentEndpoints.register(this);
        RoomEndpoints.register(this);
    }

    /**
     * Registers a handler for a path without its leading slash, e.g. "checkupdate"; a path ending
     * in "/" answers the files directly under it that have no handler of their own.
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    /** The port it listens on (start(0) picks a free one). */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath().replaceFirst("^/+", ""));
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseParams(exchange.getRequestURI().getRawQuery(), request);
        request.body = readAll(exchange.getRequestBody());
        String type = String.valueOf(request.header("Content-Type"));
        String text = new String(request.body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(text, request);
        } else if (type.startsWith("application/json") && text.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                request.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        JsonObject answer = new JsonObject();
        Handler handler = routes.getOrDefault(request.path, routes.get(request.path.substring(0, request.path.lastIndexOf('/') + 1)));
        int status = 200;
        if (handler == null) {
            status = 404;
            answer.addProperty("code", 404);
            answer.addProperty("msg", "not found: " + request.path);
        } else {
            try {
                Object result = handler.handle(request);
                if (result instanceof byte[]) {
                    send(exchange, 200, "application/octet-stream", (byte[]) result);
                    return;
                }
                answer.addProperty("code", OK);
                answer.addProperty("msg", "success");
                answer.add("data", GSON.toJsonTree(result));
            } catch (ApiError e) {
                answer.addProperty("code", e.code);
                answer.addProperty("msg", e.getMessage());
            } catch (RuntimeException e) {
                answer.addProperty("code", 500);
                answer.addProperty("msg", String.valueOf(e));
            }
        }
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The signed-in user: the one whose token the request carries (header "token"), else the one of
     * the session ("session": {"userId"}), which sign-in sets and sign-out clears; else ApiError 401.
     */
    public JsonObject currentUser(Request request) throws ApiError {
        String token = request.header("token");
        int sessionId = data.getAsJsonObject("session").get("userId").getAsInt();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (token != null ? token.equals(user.get("token").getAsString()) : user.get("id").getAsInt() == sessionId) {
                return user;
            }
        }
        throw new ApiError(401, "not logged in");
    }

    /** Signs the user in (0: out) for the requests that carry no token. */
    public void setSession(int userId) {
        data.getAsJsonObject("session").addProperty("userId", userId);
    }

    /** The user with this id, or ApiError 404. */
    public JsonObject user(int id) throws ApiError {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new ApiError(404, "no member " + id);
    }

    /** One page (1-based index) of items, in the shape BasePageBean reads. */
    public static JsonObject page(JsonArray items, int index, int size) {
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(items.size(), index * size); i++) list.add(items.get(i));
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", items.size());
                page.addProperty("lastPage", index * size >= items.size());
        return page;
    }

    /** A plain placeholder picture: one solid black PNG. */
    public static byte[] placeholderImage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static int intParam(Request request, String name) throws ApiError {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad " + name);
        }
    }

    private static void parseParams(String raw, Request request) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            request.params.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
