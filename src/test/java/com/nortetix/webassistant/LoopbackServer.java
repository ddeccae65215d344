/*
 * Runs an HttpServer on loopback whose one handler records each request and answers from a queue
 * of replies that tests fill through reply. Tests then read requests with last or by index, and
 * build addresses with url. The request list is copy-on-write because the server's thread adds to
 * it while the test thread reads.
 */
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
        final int status;
        final String contentType;
        final byte[] body;
        final String[] headers;

        Reply(int status, String contentType, byte[] body, String[] headers) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.headers = headers;
        }
    }

    /** The reply until a test queues its own. */
    private static final Reply PAGE = new Reply(200, "text/html",
            "<html><head></head><body>page</body></html>".getBytes(StandardCharsets.UTF_8), new String[0]);

    final List<Request> requests = new CopyOnWriteArrayList<>();
    private final LinkedList<Reply> replies = new LinkedList<>();
    private final HttpServer server;

    LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            // ISO-8859-1 maps each byte to one char, so binary upload bodies stay searchable as
            // text.
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            requests.add(request);
            Reply reply;
            synchronized (replies) {
                // An empty queue gives the default page, and with more than one reply queued the
                // first is removed. A single reply stays to answer every later request, so queuing
                // 407 then 200 gives 407, 200, 200.
                reply = replies.isEmpty() ? PAGE : replies.size() > 1 ? replies.removeFirst() : replies.getFirst();
            }
            // Extra headers are set after Content-Type, so a pair named Content-Type replaces it.
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (int i = 0; i < reply.headers.length; i += 2) {
                exchange.getResponseHeaders().set(reply.headers[i], reply.headers[i + 1]);
            }
            // The body length is declared up front; with HttpServer a length of 0 asks for chunked
            // encoding instead.
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            exchange.getResponseBody().write(reply.body);
            exchange.close();
        });
        server.start();
    }

    /** Queues a reply; the last one queued answers every request after it. Headers are name, value pairs. */
    void reply(int status, String contentType, byte[] body, String... headers) {
        synchronized (replies) {
            replies.add(new Reply(status, contentType, body, headers));
        }
    }

    void reply(int status, String contentType, String body, String... headers) {
        reply(status, contentType, body.getBytes(StandardCharsets.UTF_8), headers);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    Request last() {
        // Throws when no request has been recorded yet.
        return requests.get(requests.size() - 1);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
