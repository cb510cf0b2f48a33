// Stand-in for the app's server (stations, routes, account, game, shop, statistics and the
// version-control messages): a small JDK HTTP server on 127.0.0.1 that answers JSON, with its
// state in memory, seeded from seed.json beside it. Tests and the Launch runner start it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    /** The port that the apps' base URLs (string resources) name. */
    public static final int PORT = 8765;

    /** One call to the server. */
    public static class Call {
        public final String path;
        public final Map<String, String> query = new HashMap<String, String>();
        public final Map<String, String> form = new HashMap<String, String>();
        private final HttpExchange exchange;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery(), query);
            String body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body, form);
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A query or form parameter. */
        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }

        private static void parse(String raw, Map<String, String> into) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /** An answer: a status and a JSON body. */
    public static class Answer {
        final int status;
        final String body;

        public Answer(int status, Object body) {
            this.status = status;
            this.body = String.valueOf(body);
        }
    }

    public interface Handler {
        Answer handle(Call call, JSONObject data) throws Exception;
    }

    private static StandInServer running;

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    private StandInServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
    }

    /** Starts the server (once per process) with fresh state from seed.json. */
    public static synchronized StandInServer start() throws IOException {
        if (running != null) {
            return running;
        }
        HttpServer http = bind();
        running = new StandInServer(http, seed());
        VersionControlApi.register(running);
        ProgramApi.register(running);
        AccountApi.register(running);
        StationsApi.register(running);
        http.createContext("/", running::serve);
        http.start();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The live state; tests may change it to set up a case. */
    public JSONObject data() {
        return data;
    }

    /** Registers a handler for every path that starts with the prefix; the longest prefix wins. */
    public void handle(String prefix, Handler handler) {
        handlers.put(prefix, handler);
    }

    private static HttpServer bind() throws IOException {
        // Several builds may share this machine: wait for the port rather than fail.
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                if (tries > 600) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    private static JSONObject seed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        try {
            return new JSONObject(read(in));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Call call = new Call(exchange);
            Handler handler = null;
            String best = null;
            for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
                if (call.path.startsWith(entry.getKey()) && (best == null || entry.getKey().length() > best.length())) {
                    best = entry.getKey();
                    handler = entry.getValue();
                }
            }
            synchronized (data) {
                answer = handler == null ? new Answer(404, "{\"error\":\"not found\"}") : handler.handle(call, data);
            }
        } catch (Exception e) {
            answer = new Answer(500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
