/*
 * Stand-in for the speed-test servers the data-collection SDK measures against: a small HTTP
 * server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. The speed test (e.g) finds it
 * through the system property speedtest.server (SERVER_PROPERTY), e.g.
 * -Dspeedtest.server=http://127.0.0.1:PORT or System.setProperty(SpeedTestServer.SERVER_PROPERTY,
 * "http://127.0.0.1:" + server.getPort()).
 *
 * GET /ping answers "pong"; GET /download?bytes=N answers N bytes; POST /upload reads the body and
 * answers its byte count.
 */
package com.opensignal.datacollection.measurements;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A local speed-test server.
 */
public class SpeedTestServer {

    /** The system property holding the server's base URL, e.g. "http://127.0.0.1:8080". */
    public static final String SERVER_PROPERTY = "speedtest.server";

    private HttpServer server;

    /**
     * Starts serving on 127.0.0.1 at the given port (0 picks a free one; see getPort()).
     */
    public synchronized void start(int port) throws IOException {
        // Without TCP_NODELAY a small answer waits on the client's delayed ACK (~40 ms a ping).
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ping", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                drain(exchange);
                answer(exchange, 200, "pong".getBytes("UTF-8"));
            }
        });
        server.createContext("/download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                drain(exchange);
                long bytes;
                try {
                    bytes = Long.parseLong(queryValue(exchange.getRequestURI().getRawQuery(), "bytes"));
                } catch (NumberFormatException e) {
                    bytes = -1;
                }
                if (bytes < 0) {
                    answer(exchange, 400, "bytes=N needed".getBytes("UTF-8"));
                    return;
                }
                exchange.sendResponseHeaders(200, bytes == 0 ? -1 : bytes);
                try (OutputStream out = exchange.getResponseBody()) {
                    byte[] chunk = new byte[64 * 1024];
                    for (long left = bytes; left > 0; left -= chunk.length) {
                        out.write(chunk, 0, (int) Math.min(left, chunk.length));
                    }
                }
            }
        });
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    drain(exchange);
                    answer(exchange, 405, "POST needed".getBytes("UTF-8"));
                    return;
                }
                long count = drain(exchange);
                answer(exchange, 200, Long.toString(count).getBytes("UTF-8"));
            }
        });
        server.start();
    }

    /**
     * Stops the server.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The port served on, or -1 when stopped.
     */
    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /**
     * Reads the request body; returns its byte count.
     */
    private static long drain(HttpExchange exchange) throws IOException {
        long count = 0;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                count += read;
            }
        }
        return count;
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
