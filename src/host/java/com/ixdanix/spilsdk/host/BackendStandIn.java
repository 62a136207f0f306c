// Stand-in for the SDK's backend, a game's server (not a published service; the protocol is the
// project's own, shared/DESIGN.md "Backend protocol"). Test scope: HTTP on 127.0.0.1 at a free
// port. Each `POST /events/<eventName>` is printed as `backend received <eventName> <body>` and
// answered, HTTP 200, with the next response listed for that event name in the responses file
// (a JSON object: event name -> array of response objects {"name","type","action","data"}), or
// with an empty body once that list is used up or when the name has none.
package com.ixdanix.spilsdk.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The HTTP handler runs on the server's own thread while the test thread reads and adds, so each
 * of the two collections is guarded by its own monitor.
 */
public final class BackendStandIn implements AutoCloseable {
    private static final String EVENTS_PATH = "/events/";

    private final HttpServer server;
    /**
     * Event name -> queue of response texts, taken from the front, one per request.
     */
    private final Map<String, Deque<String>> responses = new HashMap<>();
    private final List<String[]> received = new ArrayList<>();

    private BackendStandIn(Map<String, ? extends List<String>> responses) throws IOException {
        for (Map.Entry<String, ? extends List<String>> entry : responses.entrySet()) {
            // Each list is copied into a queue of its own, so answering never changes the caller's
            // lists.
            this.responses.put(entry.getKey(), new ArrayDeque<>(entry.getValue()));
        }
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path is routed to handle, so wrong paths get this class's 404 and a log line.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a backend that answers from the responses file; null or a missing file: no responses. */
    public static BackendStandIn start(Path responsesFile) throws IOException {
        // A null path means no responses.
        String json = responsesFile == null ? null : new String(Files.readAllBytes(responsesFile), StandardCharsets.UTF_8);
        return startWithJson(json);
    }

    /** Starts a backend that answers from a responses text (the responses file's format). */
    public static BackendStandIn startWithJson(String responsesJson) throws IOException {
        Map<String, List<String>> parsed = new HashMap<>();
        // Null or blank text gives no responses, so an empty file is accepted.
        if (responsesJson != null && !responsesJson.trim().isEmpty()) {
            JsonElement root = JsonParser.parseString(responsesJson);
            if (!root.isJsonObject()) {
                throw new IllegalArgumentException("The responses must be a JSON object: event name -> array of responses");
            }
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                List<String> list = new ArrayList<>();
                JsonElement value = entry.getValue();
                if (value.isJsonArray()) {
                    for (JsonElement response : value.getAsJsonArray()) {
                        // Each element is kept as its compact JSON text and sent back unchanged.
                        list.add(response.toString());
                    }
                } else if (value.isJsonObject()) {
                    // One response given without its array
                    list.add(value.toString());
                } else {
                    throw new IllegalArgumentException("Responses to " + entry.getKey() + " must be an array of objects");
                }
                parsed.put(entry.getKey(), list);
            }
        }
        return new BackendStandIn(parsed);
    }

    /** The address to store under the SDK setting spilServerUrl, e.g. http://127.0.0.1:40123. */
    public String getAddress() {
        // Only the port comes from the server; the host part is fixed.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Queues one more response for an event name, after those already listed. */
    public void addResponse(String eventName, JsonObject response) {
        synchronized (responses) {
            // The queue is created on demand, so names the file never listed can get responses
            // too.
            responses.computeIfAbsent(eventName, k -> new ArrayDeque<>()).add(response.toString());
        }
    }

    /** The events received so far, each as {eventName, body}. */
    public List<String[]> getReceived() {
        synchronized (received) {
            // A copy is taken under the lock, so callers can iterate while events keep arriving.
            return new ArrayList<>(received);
        }
    }

    /** The names of the events received so far, in order. */
    public List<String> getReceivedNames() {
        List<String> names = new ArrayList<>();
        for (String[] event : getReceived()) {
            names.add(event[0]);
        }
        return names;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            // The path is checked before the method, so a GET to a wrong path is 404, not 405.
            // "/events/" with nothing after it has no event name and is refused.
            if (!path.startsWith(EVENTS_PATH) || path.length() == EVENTS_PATH.length()) {
                System.out.println("backend refused " + exchange.getRequestMethod() + " " + path);
                reply(exchange, 404, null);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                System.out.println("backend refused " + exchange.getRequestMethod() + " " + path);
                reply(exchange, 405, null);
                return;
            }
            // The raw name is decoded after the prefix is cut, e.g. "/events/level%20up" gives
            // "level up"; URLDecoder also turns '+' into a space.
            String eventName = URLDecoder.decode(path.substring(EVENTS_PATH.length()), StandardCharsets.UTF_8);
            String body = readBody(exchange);
            // The event is recorded before a response is picked, so it shows in getReceived even
            // if answering fails.
            synchronized (received) {
                received.add(new String[]{eventName, body});
            }
            System.out.println("backend received " + eventName + " " + body);
            String response;
            synchronized (responses) {
                Deque<String> queue = responses.get(eventName);
                // Each response is served once; no queue or an empty one gives null, which means
                // HTTP 200 with no body.
                response = queue == null ? null : queue.poll();
            }
            if (response != null) {
                System.out.println("backend answered " + eventName + " " + response);
            }
            reply(exchange, 200, response);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        // Without the header, getFirst returns null and equalsIgnoreCase is false, so the body is
        // read as sent.
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop reads until the end of the stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            // -1: no body at all (Content-Length: 0)
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The content type is set only when there is a body.
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is in bytes, not chars, e.g. "é" counts 2.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
