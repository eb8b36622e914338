// Stand-in for the Modrinth API: answers GET /v2/project/{id}/version on 127.0.0.1 with the versions added to it.
package modrinth;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ModrinthServer {
    private final Map<String, JSONArray> versions = new HashMap<>();
    private final HttpServer http;

    /** Starts at a free port. */
    public ModrinthServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v2/project/", this::answer);
        http.start();
    }

    /** The base that the project id and "/version" are appended to. */
    public String apiBase() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/v2/project/"; }

    public synchronized void addVersion(String projectId, String versionNumber, List<String> gameVersions, List<String> loaders) {
        versions.computeIfAbsent(projectId, id -> new JSONArray()).put(new JSONObject()
            .put("version_number", versionNumber).put("game_versions", gameVersions).put("loaders", loaders));
    }

    public void stop() { http.stop(0); }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // Only the path is read, so query parameters such as loaders or game_versions are ignored
        // here, unlike the Modrinth API, which filters versions by them.
        JSONArray list = parts.length == 5 && parts[4].equals("version") ? versions.get(parts[3]) : null;
        byte[] body = (list == null ? "{\"error\":\"not_found\"}" : list.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(list == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
