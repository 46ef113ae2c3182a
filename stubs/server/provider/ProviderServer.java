// Stand-in for the provider's servers (sign-in, with its subscription check, and files), on this machine only.
// Sign-in never grants service: every complete sign-in is answered -12 (disabled or expired), a missing value -2.
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ProviderServer {
    public final HttpServer server;

    /** Serves POST /login and, for any other path, the file of that name in folder. */
    public ProviderServer(int port, File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login", this::signIn);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        boolean account = "1".equals(form.get("type"));
        String name = account ? form.get("user") : form.get("device");
        String answer;
        if (isBlank(name) || account && isBlank(form.get("password"))) {
            answer = "{\"code\":-2}";
        } else {
            answer = "{\"code\":-12,\"service\":{\"name\":\"Stand-in service\",\"reseller\":\"\",\"type\":0},"
                    + "\"user\":{\"user_name\":\"" + name.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"user_status\":0,\"EndTime\":0}}";
        }
        reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
