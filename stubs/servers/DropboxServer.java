// Stand-in for Dropbox's API and content hosts (a cloud storage, not reachable here), on loopback
// over https on port 443, as the Dropbox SDK only speaks https to a host without a port: POST /oauth2/token, /2/files/list_folder and
// /2/files/download (the file's bytes, its metadata in the Dropbox-API-Result header), over a
// folder of this machine (see CloudServer), requiring a Bearer token; a refresh answers a new
// access token only and keeps the refresh token. Paths are "" for the folder itself and "id:<n>"
// for what is below it.
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class DropboxServer extends CloudServer {

    public DropboxServer(File root, SSLContext ssl) throws IOException {
        super(root, ssl, 443);
        keepsRefreshTokens = true;
    }

    @Override
    protected void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/oauth2/token")) {
            answerToken(exchange, params(body(exchange)));
            return;
        }
        if (!authorized(bearer(exchange))) {
            json(exchange, 401, Map.of("error_summary", "expired_access_token/", "error", Map.of(".tag", "expired_access_token")));
            return;
        }
        if (path.equals("/2/files/list_folder")) {
            File folder = byPath(new Gson().fromJson(body(exchange), JsonObject.class).get("path").getAsString());
            List<Map<String, String>> entries = new ArrayList<>();
            for (File child : children(folder)) {
                Map<String, String> entry = new HashMap<>();
                entry.put(".tag", child.isDirectory() ? "folder" : "file");
                entry.put("id", "id:" + id(child));
                entry.put("name", child.getName());
                entries.add(entry);
            }
            json(exchange, 200, Map.of("entries", entries, "cursor", "", "has_more", false));
        } else if (path.equals("/2/files/download")) {
            String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
            File file = byPath(new Gson().fromJson(arg, JsonObject.class).get("path").getAsString());
            Map<String, Object> metadata = new HashMap<>();
            metadata.put(".tag", "file");
            metadata.put("name", file.getName());
            metadata.put("id", "id:" + id(file));
            metadata.put("client_modified", "2020-01-01T00:00:00Z");
            metadata.put("server_modified", "2020-01-01T00:00:00Z");
            metadata.put("rev", "0123456789abcdef");
            metadata.put("size", file.length());
            exchange.getResponseHeaders().set("Dropbox-API-Result", new Gson().toJson(metadata));
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            json(exchange, 404, Map.of("error_summary", "not_found/"));
        }
    }

    private File byPath(String path) throws IOException {
        return path.isEmpty() ? root : byId(path.substring("id:".length()));
    }
}
