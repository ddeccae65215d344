package com.nortetix.webassistant;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on loopback, port 0, that records each request and answers with the queued replies. */
class LoopbackServer implements AutoCloseable {
    static class Request {
        String method;
        String uri;
        Headers headers;
        String body;
    }

    private static class Reply {
        int status;
        String contentType;
        byte[] body;
        String[] headers;
    }

    final List<Request> requests = new CopyOnWriteArrayList<>();
    private final LinkedList<Reply> replies = new LinkedList<>();
    private final HttpServer server;
    private boolean replaced;

    LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        reply(200, "text/html", "<html><head></head><body>page</body></html>");
        replaced = false;
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            requests.add(request);
            Reply reply;
            synchronized (replies) {
                reply = replies.size() > 1 ? replies.removeFirst() : replies.getFirst();
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (int i = 0; i < reply.headers.length; i += 2) {
                exchange.getResponseHeaders().set(reply.headers[i], reply.headers[i + 1]);
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            exchange.getResponseBody().write(reply.body);
            exchange.close();
        });
        server.start();
    }

    /** Queues a reply; the last one queued answers every request after it. Headers are name, value pairs. */
    void reply(int status, String contentType, byte[] body, String... headers) {
        Reply reply = new Reply();
        reply.status = status;
        reply.contentType = contentType;
        reply.body = body;
        reply.headers = headers;
        synchronized (replies) {
            if (!replaced) {
                replies.clear(); // the default reply gives way to the test's own
                replaced = true;
            }
            replies.add(reply);
        }
    }

    void reply(int status, String contentType, String body, String... headers) {
        reply(status, contentType, body.getBytes(StandardCharsets.UTF_8), headers);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    Request last() {
        return requests.get(requests.size() - 1);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
