/*
 * Stand-in for the project's remote servers (ad server, event endpoints, config servers): one
 * small HTTP server on this machine, started by the start command and by the tests. Each part
 * registers its handler under its own path below; the app's settings point the code here.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LocalServers {
    public static final int PORT = Integer.getInteger("local.server.port", 18080);
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    private static final String RUNNING = "localserver.running";

    private static HttpServer server;

    private LocalServers() {
    }

    /**
     * Starts the server once; later calls do nothing. A server that another Robolectric sandbox of
     * this JVM started is stopped first, so the handlers of the caller's class loader answer; a
     * port that another process holds is waited for, up to two minutes.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (IOException e) {
                if (attempt >= 240) {
                    throw new IllegalStateException("cannot listen on " + BASE_URL, e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            }
        }
        System.getProperties().put(RUNNING, server);
        // Each part adds its handler here: server.createContext("/path", new Handler());
        server.createContext("/etl", new EtlEventsHandler());
        server.createContext("/adcaffe", new AdCaffeServer());
        server.createContext("/monetize", new MonetizeHandler());
        server.createContext("/abtest", new ABTestHandler());
        KeepCenterServer.start();
        server.createContext("/basil", new BasilCollectorHandler());
        server.createContext("/ip", new IpHandler());
        server.start();
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void replyJson(HttpExchange exchange, int code, String json) throws IOException {
        reply(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
