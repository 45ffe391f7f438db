/*
 * Stand-in for the app's own HTTP+JSON server (/IdushuServer/<Endpoint>) and for the book-metadata
 * service (/v2/book/...): a small in-memory server on the JDK's HttpServer, seeded from
 * stubs/server/data.json. The app reaches it through the JVM's http.proxyHost/http.proxyPort, so
 * it answers by path whatever the host. Each endpoint does its real work on the data it holds.
 */
package com.selsatec.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class StandInServer implements AutoCloseable {

    /** One endpoint: the request's form and query parameters in, the JSON reply out. */
    public interface Endpoint extends Function<Map<String, String>, Object> {
    }

    /** The data, as loaded from data.json: each top-level key is a table of JSON objects. */
    public final JsonObject data;
    /** "METHOD path?query | body" of each request, in order. */
    public final List<String> seen = new CopyOnWriteArrayList<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer server;
    private final Map<String, String> saved = new HashMap<>();
    private final byte[] png;

    public StandInServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        png = Files.readAllBytes(Paths.get("stubs/server/placeholder.png"));
        AccountEndpoints.register(this);
        MemberEndpoints.register(this);
        TweetEndpoints.register(this);
        FriendEndpoints.register(this);
        RankEndpoints.register(this);
        ReadEndpoints.register(this);
        HomeEndpoints.register(this);
        BookNoteEndpoints.register(this);
        SearchEndpoints.register(this);
        BookEndpoints.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Points the JVM's http proxy at this server; close() restores the settings. */
    public StandInServer asProxy() {
        setProp("http.proxyHost", "127.0.0.1");
        setProp("http.proxyPort", String.valueOf(port()));
        setProp("http.nonProxyHosts", "");
        return this;
    }

    private void setProp(String k, String v) {
        saved.putIfAbsent(k, System.getProperty(k));
        System.setProperty(k, v);
    }

    @Override
    public void close() {
        server.stop(0);
        saved.forEach((k, v) -> {
            if (v == null) System.clearProperty(k); else System.setProperty(k, v);
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        seen.add(ex.getRequestMethod() + " " + path + (ex.getRequestURI().getRawQuery() == null ? ""
                : "?" + ex.getRequestURI().getRawQuery()) + " | " + body);
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        params.putAll(form(body));
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            reply = png;
            type = "image/png";
        } else {
            Endpoint endpoint = endpoints.get(path.startsWith("/IdushuServer/") ? path.substring(14) : path);
            if (endpoint == null && path.startsWith("/v2/book/isbn/"))
                endpoint = endpoints.get("/v2/book/isbn/");
            Object out;
            if (endpoint == null) {
                status = 404;
                out = "{\"msg\":\"not found\",\"code\":404}";
            } else {
                params.put("_path", path);
                synchronized (this) {
                    out = endpoint.apply(params);
                }
                if (out instanceof Integer) {
                    status = (Integer) out;
                    out = "{\"code\":" + status + "}";
                }
            }
            reply = (out instanceof String ? (String) out : new Gson().toJson((JsonElement) out))
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- helpers for the endpoints ----

    /** The objects of a table of data.json (created empty when absent). */
    public List<JsonObject> table(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) rows.add(e.getAsJsonObject());
        return rows;
    }

    public void insert(String table, JsonObject row) {
        table(table);
        data.getAsJsonArray(table).add(row);
    }

    public void delete(String table, JsonObject row) {
        data.getAsJsonArray(table).remove(row);
    }

    /** The next free number for an id column of a table, as text. */
    public String nextId(String table, String column) {
        long max = 0;
        for (JsonObject row : table(table))
            if (row.has(column)) max = Math.max(max, Long.parseLong(s(row, column)));
        return String.valueOf(max + 1);
    }

    /** A field as text, "" when absent or null. */
    public static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The time of the request, as the app's server writes it. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** {"root": list} */
    public static JsonObject root(Iterable<? extends JsonElement> rows) {
        JsonArray array = new JsonArray();
        for (JsonElement e : rows) array.add(e);
        JsonObject o = new JsonObject();
        o.add("root", array);
        return o;
    }

    /** {"result":{"errorCode":1|0,"errorMessage":message}} */
    public static JsonObject result(boolean ok, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", ok ? 1 : 0);
        r.addProperty("errorMessage", message);
        JsonObject o = new JsonObject();
        o.add("result", r);
        return o;
    }

    /** Copies the named request parameters into a JSON object. */
    public static JsonObject fields(Map<String, String> p, String... names) {
        JsonObject o = new JsonObject();
        for (String n : names)
            if (p.containsKey(n)) o.addProperty(n, p.get(n));
        return o;
    }

    /** Runs the server alone until killed, on the port given (0 = any), for trying the app by hand. */
    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer();
        System.out.println("stand-in server on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
