/*
 * Stand-in for the ad server, not the real one: on loopback, at the port and path of the
 * "server" setting in src/main/assets/adpsdk/config/adp_sdk.dat, it answers
 * {"ad":{"id":…,"video":…}} to each request that names an app and a position, and 404 otherwise.
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
    private final HttpServer server;
    private final AtomicInteger served = new AtomicInteger();

    private AdServer(URI address) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String app = query.get("app");
            String pos = query.get("pos");
            byte[] body;
            if (app == null || app.isEmpty() || pos == null || pos.isEmpty()) {
                body = "{}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(404, body.length);
            } else {
                String id = app + "-" + pos + "-" + served.incrementAndGet();
                body = ("{\"ad\":{\"id\":\"" + id + "\",\"video\":\"" + address + "/video/" + id + ".mp4\"}}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Starts the server where the ad SDK's setting points. */
    public static AdServer start() throws IOException {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/adpsdk/config/adp_sdk.dat")) {
            config.load(in);
        }
        return new AdServer(URI.create(config.getProperty("server")));
    }

    public void stop() {
        server.stop(0);
    }
}
