// Stand-in for the game SDK's HTTP service (the hosts in AppConstant): a plain local server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves GET paths from the files of a folder: {@code /a/b} is the file {@code a/b}, else
 * {@code a/b.json}; in a .json file {@code ${base}} becomes this server's address. POSTs to
 * {@code /game_sdk/log/} are answered with {@code {"message":"success"}} and their bodies kept.
 */
public final class ServiceStandIn {
    public static final String LOG_PATH = "/game_sdk/log/";

    private final HttpServer server;
    private final File dataDir;
    private final List<String> logBodies = new CopyOnWriteArrayList<>();

    private ServiceStandIn(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 that serves the files of dataDir. */
    public static ServiceStandIn start(File dataDir) throws IOException {
        return new ServiceStandIn(dataDir);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bodies posted to the log path, in the order they came. */
    public List<String> logBodies() {
        return logBodies;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && LOG_PATH.equals(path)) {
                logBodies.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                send(exchange, 200, "{\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dataDir, path.replaceAll("^/+|/+$", ""));
            if (!file.isFile()) {
                file = new File(file.getPath() + ".json");
            }
            if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${base}", baseUrl())
                        .getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, body);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
