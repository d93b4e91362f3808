// Stand-in for a ComicStreamer server (a comic server of the user's, not had here): it serves a
// folder of this machine on loopback, with the endpoints the app's client calls - /folders,
// /folders/{id}, /comiclist?folder= and /comic/{id}/file - in the JSON its models read, and
// refuses a request without the right api_key.
package servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComicStreamerServer {

    private final File root;
    private final String apiKey;
    private final HttpServer server;

    public ComicStreamerServer(File root, String apiKey) throws IOException {
        this.root = root;
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (!apiKey.equals(query.get("api_key"))) {
            send(exchange, 401, "text/plain", "wrong api key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<File> folders = walk(true);
        List<File> comics = walk(false);
        if (path.equals("/folders")) {
            json(exchange, folders(root, folders));
        } else if (path.startsWith("/folders/")) {
            json(exchange, folders(folders.get(Integer.parseInt(path.substring("/folders/".length()))), folders));
        } else if (path.equals("/comiclist")) {
            File folder = new File(root, query.getOrDefault("folder", ""));
            List<Map<String, String>> list = new ArrayList<>();
            for (File comic : comics) {
                if (comic.getParentFile().equals(folder)) {
                    Map<String, String> item = new HashMap<>();
                    item.put("id", String.valueOf(comics.indexOf(comic)));
                    item.put("filename", comic.getName());
                    list.add(item);
                }
            }
            Map<String, Object> library = new HashMap<>();
            library.put("comics", list);
            json(exchange, library);
        } else if (path.startsWith("/comic/") && path.endsWith("/file")) {
            File comic = comics.get(Integer.parseInt(path.split("/")[2]));
            send(exchange, 200, "application/zip", Files.readAllBytes(comic.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private Map<String, Object> folders(File folder, List<File> all) {
        List<Map<String, String>> list = new ArrayList<>();
        for (File child : all) {
            if (child.getParentFile().equals(folder)) {
                Map<String, String> item = new HashMap<>();
                item.put("name", child.getName());
                item.put("url_path", "/folders/" + all.indexOf(child));
                list.add(item);
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("current", folder.equals(root) ? "" : "/" + root.toPath().relativize(folder.toPath()));
        answer.put("folders", list);
        return answer;
    }

    /** Every folder, or every file, below the root, in a stable order that gives their ids. */
    private List<File> walk(boolean directories) throws IOException {
        List<File> files = new ArrayList<>();
        Files.walk(root.toPath()).sorted().forEach(p -> {
            File file = p.toFile();
            if (!file.equals(root) && file.isDirectory() == directories) {
                files.add(file);
            }
        });
        return files;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void json(HttpExchange exchange, Object answer) throws IOException {
        send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
