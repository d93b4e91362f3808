// Stand-in for Box's API and token hosts (a cloud storage, not reachable here), on loopback:
// POST /oauth2/token, GET /2.0/folders/{id}/items and GET /2.0/files/{id}/content, over a folder
// of this machine (see CloudServer), requiring a Bearer token.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxServer extends CloudServer {

    public BoxServer(File root) throws IOException {
        super(root);
    }

    @Override
    protected void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/oauth2/token")) {
            answerToken(exchange, params(body(exchange)));
            return;
        }
        if (!authorized(bearer(exchange))) {
            json(exchange, 401, Map.of("type", "error", "status", 401));
            return;
        }
        String[] parts = path.split("/");
        File file = parts.length > 3 ? byId(parts[3]) : null;
        if (file == null) {
            json(exchange, 404, Map.of("type", "error", "status", 404));
        } else if (path.endsWith("/items")) {
            List<Map<String, String>> entries = new ArrayList<>();
            for (File child : children(file)) {
                Map<String, String> entry = new HashMap<>();
                entry.put("type", child.isDirectory() ? "folder" : "file");
                entry.put("id", id(child));
                entry.put("name", child.getName());
                entries.add(entry);
            }
            // Every child comes back in one page, with limit and offset query parameters ignored
            // and no total_count, unlike Box, which pages folder items and reports total_count.
            json(exchange, 200, Map.of("entries", entries, "limit", 100, "offset", 0));
        } else {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }
}
