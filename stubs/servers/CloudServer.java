// Base of the loopback stand-ins for the cloud storages the app signs in to (Box, OneDrive,
// Dropbox), which cannot be reached here: it serves a folder of this machine, signs in plainly
// (any authorization code gets tokens), then requires the access token it issued; a refresh token
// trades the old access token for a new one. Ids: "0" is the folder itself, other files and
// folders are numbered in a stable walk order.
package servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public abstract class CloudServer {

    protected final File root;
    private final HttpServer server;
    private final Map<String, String> accessByRefresh = Collections.synchronizedMap(new HashMap<String, String>());

    /** A service that keeps its refresh tokens answers a refresh with a new access token only. */
    protected boolean keepsRefreshTokens;

    protected CloudServer(File root) throws IOException {
        this(root, null, 0);
    }

    /** With an SSL context, the server speaks https; port 0 takes any free port. */
    protected CloudServer(File root, SSLContext ssl, int port) throws IOException {
        this.root = root;
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (ssl == null) {
            server = HttpServer.create(loopback, 0);
        } else {
            HttpsServer https = HttpsServer.create(loopback, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        }
        server.createContext("/", exchange -> {
            try {
                handle(exchange, exchange.getRequestURI().getPath(), params(exchange.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** The address of this server, for the app's host settings. */
    public String getUrl() {
        int port = server.getAddress().getPort();
        return server instanceof HttpsServer
                ? "https://127.0.0.1" + (port == 443 ? "" : ":" + port) + "/"
                : "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Every access token issued so far stops working, as when they expire. */
    public void expireAccessTokens() {
        synchronized (accessByRefresh) {
            for (Map.Entry<String, String> entry : accessByRefresh.entrySet()) {
                entry.setValue("expired");
            }
        }
    }

    protected abstract void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException;

    /** Answers the token endpoint's form with new tokens, or invalid_grant when its grant is refused. */
    protected void answerToken(HttpExchange exchange, Map<String, String> form) throws IOException {
        String refresh = form.get("refresh_token");
        if ("refresh_token".equals(form.get("grant_type")) && (refresh == null || !accessByRefresh.containsKey(refresh))
                || "authorization_code".equals(form.get("grant_type")) && form.get("code") == null) {
            json(exchange, 400, Map.of("error", "invalid_grant"));
            return;
        }
        if (refresh != null) {
            accessByRefresh.remove(refresh);
        }
        String access = UUID.randomUUID().toString();
        String newRefresh = refresh != null && keepsRefreshTokens ? refresh : UUID.randomUUID().toString();
        accessByRefresh.put(newRefresh, access);
        Map<String, Object> answer = new HashMap<>();
        answer.put("access_token", access);
        if (!newRefresh.equals(refresh)) {
            answer.put("refresh_token", newRefresh);
        }
        json(exchange, 200, answer);
    }

    protected boolean authorized(String accessToken) {
        return accessToken != null && accessByRefresh.containsValue(accessToken);
    }

    protected static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring("Bearer ".length()) : null;
    }

    /** Files and folders below the root, in the order that numbers them from 1. */
    protected List<File> walk() throws IOException {
        List<File> files = new ArrayList<>();
        Files.walk(root.toPath()).sorted().forEach(p -> files.add(p.toFile()));
        return files;
    }

    protected String id(File file) throws IOException {
        return file.equals(root) ? "0" : String.valueOf(walk().indexOf(file));
    }

    protected File byId(String id) throws IOException {
        List<File> files = walk();
        int index = "0".equals(id) ? 0 : Integer.parseInt(id);
        return index >= 0 && index < files.size() ? files.get(index) : null;
    }

    protected List<File> children(File folder) {
        File[] files = folder.listFiles();
        List<File> children = new ArrayList<>();
        if (files != null) {
            Collections.addAll(children, files);
            Collections.sort(children);
        }
        return children;
    }

    protected static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    protected static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    protected static void json(HttpExchange exchange, int status, Object answer) throws IOException {
        send(exchange, status, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    protected static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
