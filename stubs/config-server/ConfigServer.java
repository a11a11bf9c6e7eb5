/*
 * Stand-in for the maker's config server, for trying the app here: a JDK HttpServer on loopback.
 * GET /app-config answers with <dir>/<package_name>.json for the package named in the request's
 * package_name header, or {"statuscode":3} (no service) when it keeps no file for that package.
 * GET /icons/<file> serves the more-apps icons in <dir>/icons. "{base}" in a config file becomes
 * this server's own address, so icon links follow the port it runs on.
 *
 * Run from the project's root: java stubs/config-server/ConfigServer.java [port] [dir]
 * (port 8765 and dir stubs/config-server by default).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/config-server");
        HttpServer server = start(port, dir);
        System.out.println("Config server on http://127.0.0.1:" + server.getAddress().getPort() + "/app-config, files in " + dir.toAbsolutePath());
    }

    public static HttpServer start(int port, final Path dir) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app-config", exchange -> {
            String packageName = exchange.getRequestHeaders().getFirst("package_name");
            Path file = packageName == null || packageName.contains("/") ? null : dir.resolve(packageName + ".json");
            String body = "{\"statuscode\":3}";
            if (file != null && Files.isRegularFile(file)) {
                String base = "http://127.0.0.1:" + server.getAddress().getPort();
                body = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base);
            }
            send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> {
            Path icon = dir.resolve("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(icon)) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
