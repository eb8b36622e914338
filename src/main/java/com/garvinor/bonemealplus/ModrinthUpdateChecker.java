/*
 * Looks up newer releases of a Modrinth project on a background thread and reports them either to
 * the plugin log or to a caller's callback. Both check and checkAsync use
 * fetchLatestCompatibleVersion. It downloads the project's version list and keeps entries that
 * list the server's Minecraft version and one of the given loaders. It then picks the highest by
 * compareSemantic, starting from the current version, so the result is never lower than it. Any
 * failure in fetching or parsing surfaces as the future's exception and reaches the error branch.
 */
package com.garvinor.bonemealplus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks for plugin updates via the Modrinth API.
 * Supports loader filtering and semantic versioning.
 */
public class ModrinthUpdateChecker {

    private static final String API_BASE = "https://api.modrinth.com/v2/project/";
    /**
     * Applies to both connecting and reading, so a stalled request gives up after five seconds at
     * each stage.
     */
    private static final int TIMEOUT_MS = 5000;

    private final JavaPlugin plugin;
    private final String currentVersion;
    private final String projectId;
    private final String minecraftVersion;
    private final String[] loaders;

    public ModrinthUpdateChecker(JavaPlugin plugin, String projectId, String... loaders) {
        this.plugin = plugin;
        this.projectId = projectId;
        this.currentVersion = plugin.getDescription().getVersion();
        // Keeps the part of the Bukkit version before its first dash, the form that is matched
        // against game_versions.
        this.minecraftVersion = plugin.getServer().getBukkitVersion().split("-")[0];
        this.loaders = loaders;
    }

    /** Checks for updates asynchronously, logging the result via the plugin logger. */
    public void check() {
        // Without an executor, supplyAsync runs on the shared common pool, so the logging lambdas
        // run off the main thread.
        CompletableFuture.supplyAsync(this::fetchLatestCompatibleVersion)
            .thenAccept(latest -> {
                // Equal versions also land in the up-to-date branch.
                if (compareSemantic(latest, currentVersion) > 0) {
                    plugin.getLogger().warning("A new update is available: " + latest + " (you are on " + currentVersion + ")");
                    plugin.getLogger().warning("Download it at: https://modrinth.com/plugin/" + projectId + "/version/" + latest);
                } else {
                    plugin.getLogger().info("Plugin is up to date (" + currentVersion + ")");
                }
            })
            .exceptionally(ex -> {
                plugin.getLogger().warning("Update check failed: " + ex.getMessage());
                return null;
            });
    }

    /** Checks for updates asynchronously, delivering the result to a callback. */
    public void checkAsync(UpdateCallback callback) {
        CompletableFuture.supplyAsync(this::fetchLatestCompatibleVersion)
            .thenAccept(latestVersion -> {
                boolean updateAvailable = compareSemantic(latestVersion, currentVersion) > 0;
                callback.onResult(new UpdateResult(updateAvailable, currentVersion, latestVersion));
            })
            .exceptionally(ex -> {
                callback.onError("Could not check for updates: " + ex.getMessage());
                return null;
            });
    }

    private String fetchLatestCompatibleVersion() {
        try {
            // The system property modrinth.api-base, read at each check, may point at another server.
            String raw = fetch(System.getProperty("modrinth.api-base", API_BASE) + projectId + "/version");
            // The response must be a JSON array of version objects; anything else throws and ends
            // in the error branch.
            JSONArray versions = new JSONArray(raw);

            // Starting from currentVersion means only strictly newer matches replace it.
            String best = currentVersion;
            for (int i = 0; i < versions.length(); i++) {
                JSONObject v = versions.getJSONObject(i);
                if (!matchesMinecraftVersion(v) || !matchesLoader(v)) continue;

                String versionNumber = v.getString("version_number");
                if (compareSemantic(versionNumber, best) > 0) {
                    best = versionNumber;
                }
            }
            return best;
        } catch (Exception e) {
            // Wrapped so the checked exception can leave the supplier and reach the exceptionally
            // handler.
            throw new RuntimeException(e);
        }
    }

    private boolean matchesMinecraftVersion(JSONObject version) {
        JSONArray gameVersions = version.getJSONArray("game_versions");
        for (int j = 0; j < gameVersions.length(); j++) {
            // Requires an exact string match, so 1.20 does not match 1.20.1.
            if (gameVersions.getString(j).equals(minecraftVersion)) return true;
        }
        return false;
    }

    private boolean matchesLoader(JSONObject version) {
        JSONArray vLoaders = version.getJSONArray("loaders");
        for (int j = 0; j < vLoaders.length(); j++) {
            String name = vLoaders.getString(j);
            for (String supported : loaders) {
                // Loader names are compared ignoring case.
                if (name.equalsIgnoreCase(supported)) return true;
            }
        }
        return false;
    }

    private static String fetch(String urlString) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestProperty("User-Agent", "ModrinthUpdateChecker/1.0");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            // Lines are joined with no separator, which JSON parsing does not need.
            return reader.lines().collect(Collectors.joining());
        }
    }

    /** Compares two semantic version strings segment-by-segment; returns positive if v1 > v2, negative if v1 < v2, zero if equal. */
    static int compareSemantic(String v1, String v2) {
        String[] p1 = v1.split("\\.");
        String[] p2 = v2.split("\\.");
        // Missing segments count as 0, so 1.2 compares equal to 1.2.0.
        int len = Math.max(p1.length, p2.length);
        for (int i = 0; i < len; i++) {
            int n1 = i < p1.length ? parseSegment(p1[i]) : 0;
            int n2 = i < p2.length ? parseSegment(p2[i]) : 0;
            // Comparing 1.10 with 1.9, the second segments give 10 - 9, which is positive, so 1.10
            // is newer.
            if (n1 != n2) return n1 - n2;
        }
        return 0;
    }

    /** Parses the leading numeric part of a version segment (e.g. "1-beta" → 1). */
    private static int parseSegment(String segment) {
        // Drops the first non-digit and everything after it; a segment that starts with a letter
        // becomes empty and reads as 0.
        String digits = segment.replaceAll("[^0-9].*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Immutable result of an update check. */
    public record UpdateResult(boolean updateAvailable, String currentVersion, String latestVersion) {

        @Override
        public String toString() {
            return updateAvailable
                ? "Update available! Current: " + currentVersion + " → Latest: " + latestVersion
                : "You are on the latest version: " + currentVersion;
        }
    }

    /** Callback interface for asynchronous update checks. */
    public interface UpdateCallback {
        void onResult(UpdateResult result);
        /**
         * Without an override, errors go to standard error with a fixed prefix.
         */
        default void onError(String message) { System.err.println("[UpdateChecker] " + message); }
    }
}
