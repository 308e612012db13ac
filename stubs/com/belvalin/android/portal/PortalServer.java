// Stand-in for the portal, its log collector and its update service: HTTP on 127.0.0.1 that stores what is posted and serves what is stored.
package com.belvalin.android.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PortalServer {

    /** One request as the server saw it. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final String cookie;

        Received(String method, String path, String query, String body, String cookie) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.cookie = cookie;
        }

        /** A form field of the body or the query, URL-decoded; null when absent. */
        public String param(String name) {
            for (String source : new String[]{body, query}) {
                if (source == null) {
                    continue;
                }
                for (String pair : source.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).equals(name)) {
                        try {
                            return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                        } catch (Exception e) {
                            return pair.substring(eq + 1);
                        }
                    }
                }
            }
            return null;
        }
    }

    private final HttpServer server;
    private final Map<String, String> stored = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger logIds = new AtomicInteger();

    private PortalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static PortalServer shared;

    /**
     * One server for every client that keeps the portal URL once read (RetrofitHelper), started on
     * a free port at first use.
     */
    public static synchronized PortalServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    /** Starts on the given port, 0 for any free one. */
    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a body to be served on GET of the path, as a POST to it would. */
    public void store(String path, String body) {
        stored.put(path, body);
    }

    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String body = read(exchange.getRequestBody());
        received.add(new Received(method, path, exchange.getRequestURI().getRawQuery(), body, cookie));

        if (cookie == null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
        }
        int status = 200;
        String reply;
        if ("POST".equals(method) || "PUT".equals(method)) {
            stored.put(path, body);
            // the log collector opens a login record and answers its id
            reply = path.endsWith("/recordLoginData") ? String.valueOf(logIds.incrementAndGet()) : "{\"state\":true}";
        } else if (stored.containsKey(path)) {
            reply = stored.get(path);
        } else if (path.startsWith("/recordLog/")) {
            // the log collector also takes records as GET queries
            reply = "{\"state\":true}";
        } else {
            status = 404;
            reply = "{\"state\":false}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", reply.startsWith("{") || reply.startsWith("[")
                ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
