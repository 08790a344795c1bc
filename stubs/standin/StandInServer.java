/*
 * Stand-in for the app's outside servers (online config, statistics, update, ad SDK, mediation report,
 * pay, feedback page). Not the real servers: one small HTTP listener on 127.0.0.1 that does each
 * endpoint's work on what it receives, plus the TCP listener for the mediation's socket report on the
 * next port. The app reaches it through the system property app.server (http://127.0.0.1:PORT).
 * Plain JDK: it runs outside Robolectric's sandbox, so tests can read what it stored.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static StandInServer instance;

    private final HttpServer http;
    private final ServerSocket tcp;
    /** Lines received on the TCP report listener. */
    public final List<String> socketReports = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer(HttpServer http, ServerSocket tcp) {
        this.http = http;
        this.tcp = tcp;
    }

    /** Starts the server once (HTTP on a free port, TCP on the next one) and sets app.server. */
    public static synchronized StandInServer start() throws IOException {
        if (instance != null) {
            return instance;
        }
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        for (int attempt = 0; ; attempt++) {
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
            int port = http.getAddress().getPort();
            try {
                ServerSocket tcp = new ServerSocket(port + 1, 50, lo);
                instance = new StandInServer(http, tcp);
                break;
            } catch (IOException busy) {
                http.stop(0);
                if (attempt > 20) {
                    throw busy;
                }
            }
        }
        instance.registerAll();
        instance.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        instance.http.start();
        Thread t = new Thread(instance::acceptReports, "standin-tcp");
        t.setDaemon(true);
        t.start();
        System.setProperty("app.server", instance.url());
        return instance;
    }

    public static StandInServer get() {
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void registerAll() {
        // Each area's endpoints: one line each.
        NgaEndpoints.register(this);
        PayEndpoints.register(this);
        GameEndpoints.register(this);
        StatsEndpoints.register(this);
        ApiEndpoints.register(this);
    }

    public void context(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    private void acceptReports() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                socketReports.add(new String(readAll(s.getInputStream()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- small helpers for endpoint classes ----

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query string and (for a form POST) body parameters, decoded. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), m);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), m);
        }
        return m;
    }

    private static void parseForm(String s, Map<String, String> m) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    public static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void reply(HttpExchange ex, int code, String text) throws IOException {
        reply(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
