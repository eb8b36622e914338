/*
 * Checks the update checker against the local Modrinth server that PluginTest starts and names in
 * the modrinth.api-base property: which version counts as newer for game version 1.21.4 and loader
 * paper, the error path, and version comparison. The check run at enable is awaited by polling the
 * logged messages.
 */
package com.garvinor.bonemealplus;

import static com.garvinor.bonemealplus.ModrinthUpdateChecker.compareSemantic;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import com.garvinor.bonemealplus.ModrinthUpdateChecker.UpdateCallback;
import com.garvinor.bonemealplus.ModrinthUpdateChecker.UpdateResult;

class ModrinthUpdateCheckerTest extends PluginTest {
    void awaitMessage(String message) throws InterruptedException {
        // Polls every 100 ms for at most about 10 seconds; on failure the assert prints every
        // message logged.
        for (int i = 0; i < 100 && !messages.contains(message); i++) Thread.sleep(100);
        assertTrue(messages.contains(message), messages.toString());
    }

    static Object checkAsync(JavaPlugin plugin, String projectId) throws Exception {
        // Both callbacks complete one future, with an UpdateResult or an error string, so the
        // caller tells them apart by type; get throws TimeoutException after 10 seconds.
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        new ModrinthUpdateChecker(plugin, projectId, "paper").checkAsync(new UpdateCallback() {
            @Override
            public void onResult(UpdateResult result) { outcome.complete(result); }

            @Override
            public void onError(String message) { outcome.complete(message); }
        });
        return outcome.get(10, TimeUnit.SECONDS);
    }

    @Test
    void checkAtEnableLogsTheNewestVersionForThisGameVersionAndLoader() throws Exception {
        modrinth.addVersion("bonemealplus", "1.2.0", List.of("1.21.4"), List.of("paper"));
        modrinth.addVersion("bonemealplus", "1.10.0", List.of("1.21.3", "1.21.4"), List.of("Spigot"));
        modrinth.addVersion("bonemealplus", "3.0.0", List.of("1.20.1"), List.of("paper"));
        modrinth.addVersion("bonemealplus", "2.0.0", List.of("1.21.4"), List.of("fabric"));
        enable();
        // 3.0.0 is for another game version and 2.0.0 for another loader, the Spigot-only 1.10.0
        // is still expected to count, and it beats 1.2.0 because segments compare as numbers.
        awaitMessage("A new update is available: 1.10.0 (you are on 1.0.0)");
    }

    @Test
    void checkAtEnableLogsUpToDateWithNothingNewer() throws Exception {
        modrinth.addVersion("bonemealplus", "0.9.0", List.of("1.21.4"), List.of("paper"));
        enable();
        awaitMessage("Plugin is up to date (1.0.0)");
    }

    @Test
    void checkAsyncDeliversTheResultOrAnError() throws Exception {
        modrinth.addVersion("bonemealplus", "1.1.0", List.of("1.21.4"), List.of("paper"));
        JavaPlugin plugin = enable();
        assertEquals(new UpdateResult(true, "1.0.0", "1.1.0"), checkAsync(plugin, "bonemealplus"));
        // The local server answers 404 for a project with no versions, which should reach onError.
        assertTrue(checkAsync(plugin, "unknown").toString().startsWith("Could not check for updates"));
    }

    @Test
    void compareSemanticPadsMissingSegmentsAndDropsSuffixes() {
        assertEquals(0, compareSemantic("1.2", "1.2.0"));
        assertEquals(0, compareSemantic("1.2-beta", "1.2"));
        assertTrue(compareSemantic("1.10", "1.9") > 0);
    }
}
