/*
 * STAND-IN for the app's REST backend (and the Facebook Graph and Instagram servers it talks to):
 * a small HTTP server on 127.0.0.1 with an in-memory store doing the real work. Tests start it
 * in-process and seed its store through its Java API; the start command runs it beside the app.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubBackend {
    /** Answers one request; the result is sent as JSON, a String as a web page, a URI as a redirect. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    public final Store store = new Store();
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();

    /** Starts the backend on a free port. */
    public static StubBackend start() throws IOException {
        return new StubBackend(0);
    }

    public StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        LoginRoutes.install(this);
        PhotoRoutes.install(this);
        CommentRoutes.install(this);
        FacebookRoutes.install(this);
        ImRoutes.install(this);
        RegisterRoutes.install(this);
        server.start();
    }

    /** Routes a path; a path ending in "*" takes every path under it. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * Serves these bytes at the path, outside the store's lock (so a route may fetch them);
     * returns their URL.
     */
    public String serve(String path, byte[] bytes) {
        server.createContext("/" + path, exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return baseUrl() + path;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Route find(String path) {
        Route route = routes.get(path);
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String key = e.getKey();
            if (route == null && key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                route = e.getValue();
            }
        }
        return route;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        String type = "application/json";
        try {
            Request request = new Request(store, exchange.getRequestURI().getPath().substring(1),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("session_id"),
                    exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
            Route route = find(request.path);
            Object result;
            if (route == null) {
                status = 404;
                result = Request.error("404", "no such call: " + request.path);
            } else {
                synchronized (store) {
                    result = route.handle(request);
                }
            }
            if (result instanceof URI) {
                status = 302;
                exchange.getResponseHeaders().set("Location", result.toString());
                answer = new byte[0];
            } else if (result instanceof String) {
                answer = ((String) result).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (result instanceof byte[]) {
                answer = (byte[]) result;
                type = "application/octet-stream";
            } else {
                answer = new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = new Gson().toJson(Request.error("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** One call: its path, its parameters (query, form or multipart fields) and uploaded files. */
    public static class Request {
        public final Store store;
        public final String path;
        public final String sessionId;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(Store store, String path, String contentType, String sessionId, String query, byte[] body) {
            this.store = store;
            this.path = path;
            this.sessionId = sessionId;
            parseForm(query);
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), body);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The account of the session the request carries, or null. */
        public Store.Account account() {
            return store.bySession(sessionId);
        }

        public static Map<String, Object> error(String code, String message) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("errcode", code);
            map.put("errmsg", message);
            return map;
        }

        public static Map<String, Object> ok() {
            return error("", "");
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private void parseMultipart(String boundary, byte[] body) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, part.length() - 2);
                int nameAt = headers.indexOf("name=\"") + 6;
                String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
                if (headers.contains("filename=")) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }
}
