/*
 * Stand-in for the app's remote servers, which can't be reached from here: the HTTP plumbing that
 * each local replacement (weather API, alerts, keystore, uploads) shares. Each replacement is a
 * subclass that answers requests from the records it keeps; it listens on 127.0.0.1 only.
 */
package stubs.server;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public abstract class StubServer {

    /** One request as the handler sees it: the path without the query, and the query decoded. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** A status, a content type and a body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object value) {
            return new Response(status, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object value) {
            return json(200, value);
        }

        public static Response error(int status, String message) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", status);
            body.put("message", message);
            return json(status, body);
        }
    }

    private HttpServer http;

    /** Answers one request; an exception becomes a 500. */
    protected abstract Response handle(Request request) throws Exception;

    /** Starts listening on 127.0.0.1 at port (0 picks a free one). */
    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The base URL of this server, as "http://127.0.0.1:port". */
    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parseQuery(rawQuery), exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            response = handle(request);
            if (response == null) {
                response = Response.error(404, "no such resource: " + request.path);
            }
        } catch (Exception e) {
            response = Response.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** Decodes "a=1&b=2" into an ordered map; a repeated key keeps its last value. */
    public static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Reads a data file kept beside the servers (stubs/server/data, on the class path). */
    public static String resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("no data file " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }
}
