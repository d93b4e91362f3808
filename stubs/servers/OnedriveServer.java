// Stand-in for OneDrive's login and graph hosts (a cloud storage, not reachable here), on
// loopback: POST /common/oauth2/v2.0/token, GET /me/drive, GET /drives/{drive id}/root/children,
// GET /me/drive/items/{id}/children, GET /me/drive/items/{id}/content and GET /me/drive/items/{id}
// (the item's description), over a folder of this machine (see CloudServer), requiring the token
// as the access_token parameter. The drive itself is the folder, with the id "drive".
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnedriveServer extends CloudServer {

    private static final String DRIVE_ID = "drive";

    /** The redirect address the last token request sent. */
    public volatile String lastRedirectUri;

    public OnedriveServer(File root) throws IOException {
        super(root);
    }

    @Override
    protected void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/common/oauth2/v2.0/token")) {
            Map<String, String> form = params(body(exchange));
            lastRedirectUri = form.get("redirect_uri");
            answerToken(exchange, form);
            return;
        }
        if (!authorized(query.get("access_token"))) {
            json(exchange, 401, Map.of("error", Map.of("code", "InvalidAuthenticationToken")));
            return;
        }
        // What the path names: the drive's root for its children, or an item by its id.
        File item = path.equals("/drives/" + DRIVE_ID + "/root/children") ? root
                : path.startsWith("/me/drive/items/") ? byId(path.split("/")[4]) : null;
        if (path.equals("/me/drive")) {
            json(exchange, 200, item(root));
        } else if (item != null && item.isDirectory() && path.endsWith("/children")) {
            List<Map<String, String>> items = new ArrayList<>();
            for (File child : children(item)) {
                items.add(item(child));
            }
            json(exchange, 200, Map.of("value", items));
        } else if (item != null && item.isFile() && path.endsWith("/content")) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(item.toPath()));
        } else if (item != null && path.startsWith("/me/drive/items/")) {
            json(exchange, 200, item(item));
        } else {
            json(exchange, 404, Map.of("error", Map.of("code", "itemNotFound")));
        }
    }

    @Override
    protected File byId(String id) throws IOException {
        return DRIVE_ID.equals(id) ? root : super.byId(id);
    }

    private Map<String, String> item(File file) throws IOException {
        Map<String, String> item = new HashMap<>();
        item.put("id", file.equals(root) ? DRIVE_ID : id(file));
        item.put("name", file.equals(root) ? "OneDrive" : file.getName());
        item.put("type", file.isDirectory() ? "folder" : "file");
        return item;
    }
}
