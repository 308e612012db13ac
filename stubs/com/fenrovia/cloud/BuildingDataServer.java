// Stand-in for the engine's building-data cloud: serves building folders from disk over HTTP on 127.0.0.1.
package com.fenrovia.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * GET /buildings/{id}/index?token=T lists the files of folder {root}/{id}, one name per line;
 * GET /buildings/{id}/files/{name}?token=T sends one of them. A missing token gets 401, an
 * unknown building or file 404.
 */
public class BuildingDataServer {
    private final File root;
    private HttpServer server;

    public BuildingDataServer(File root) {
        this.root = root;
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/buildings/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String token = null;
            if (query != null)
                for (String pair : query.split("&"))
                    if (pair.startsWith("token="))
                        token = URLDecoder.decode(pair.substring(6), "UTF-8");
            if (token == null || token.trim().isEmpty()) {
                send(exchange, 401, "token required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] parts = exchange.getRequestURI().getRawPath().split("/");
            // "", "buildings", id, "index" | "files", name
            File dir = parts.length > 3 ? safeChild(root, URLDecoder.decode(parts[2], "UTF-8")) : null;
            if (dir == null || !dir.isDirectory()) {
                send(exchange, 404, "no such building".getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 4 && parts[3].equals("index")) {
                String[] names = dir.list((d, name) -> new File(d, name).isFile());
                Arrays.sort(names);
                send(exchange, 200, String.join("\n", names).getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 5 && parts[3].equals("files")) {
                File file = safeChild(dir, URLDecoder.decode(parts[4], "UTF-8"));
                if (file == null || !file.isFile())
                    send(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8));
                else
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static File safeChild(File dir, String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith("."))
            return null;
        return new File(dir, name);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
