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
        if (path.equals("/me/drive")) {
            json(exchange, 200, item(root));
        } else if (path.equals("/drives/" + DRIVE_ID + "/root/children")
                || path.startsWith("/me/drive/items/") && path.endsWith("/children") && item(path) != null && item(path).isDirectory()) {
            List<Map<String, String>> items = new ArrayList<>();
            for (File child : children(path.startsWith("/drives/") ? root : item(path))) {
                items.add(item(child));
            }
            json(exchange, 200, Map.of("value", items));
        } else if (path.startsWith("/me/drive/items/") && path.endsWith("/content") && item(path) != null && item(path).isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(item(path).toPath()));
        } else if (path.startsWith("/me/drive/items/") && item(path) != null) {
            json(exchange, 200, item(item(path)));
        } else {
            json(exchange, 404, Map.of("error", Map.of("code", "itemNotFound")));
        }
    }

    @Override
    protected File byId(String id) throws IOException {
        return DRIVE_ID.equals(id) ? root : super.byId(id);
    }

    /** The file that an /me/drive/items/{id}... path names, or null. */
    private File item(String path) throws IOException {
        return byId(path.split("/")[4]);
    }

    private Map<String, String> item(File file) throws IOException {
        Map<String, String> item = new HashMap<>();
        item.put("id", file.equals(root) ? DRIVE_ID : id(file));
        item.put("name", file.equals(root) ? "OneDrive" : file.getName());
        item.put("type", file.isDirectory() ? "folder" : "file");
        return item;
    }
}
