package com.garvinor.bonemealplus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import modrinth.ModrinthServer;

/** Loads the plug-in on the stand-in server as a server would, its update check pointed at a Modrinth stand-in. */
abstract class PluginTest {
    @TempDir
    File dataFolder;
    Server server;
    /** Held here, as the log manager keeps loggers only weakly and would drop the handler with it. */
    final Logger logger = Logger.getLogger("BonemealPlus");
    /** What the plug-in logs. */
    final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Keeps the bare message of each record; the update check may log after enable returns, so
     * tests poll this list.
     */
    final Handler logs = new StreamHandler() {
        @Override
        public void publish(LogRecord record) { messages.add(record.getMessage()); }
    };
    World world;
    ModrinthServer modrinth;

    /** Writes the default config with these path/value pairs over it into the data folder, then enables. */
    @SuppressWarnings("unchecked")
    JavaPlugin enable(Object... settings) throws Exception {
        // A new server on every call, so each enable starts from empty worlds.
        server = new Server("1.21.4-R0.1-SNAPSHOT", "world", "elsewhere");
        world = server.getWorld("world");
        // Without settings no config.yml is written, so the plug-in saves its default.
        if (settings.length > 0) {
            // Starts from the packaged default so that keys not given keep their values.
            Map<String, Object> config = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
            // Settings come as path, value pairs; an odd count fails on settings[i + 1].
            for (int i = 0; i < settings.length; i += 2) {
                String[] path = ((String) settings[i]).split("\\.");
                Map<String, Object> section = config;
                // Every part of the path but the last must already be a section in the default, or
                // this gives null.
                for (int j = 0; j < path.length - 1; j++) section = (Map<String, Object>) section.get(path[j]);
                section.put(path[path.length - 1], settings[i + 1]);
            }
            Files.writeString(new File(dataFolder, "config.yml").toPath(), new Yaml().dump(config));
        }
        return JavaPlugin.load(server, dataFolder);
    }

    Block place(int x, int y, int z, Material type) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    PlayerInteractEvent click(Block block, GameMode mode) {
        return click(block, mode, 64, false);
    }

    /** A click with this much bone meal in hand; a denied one comes cancelled, as another plug-in leaves it. */
    PlayerInteractEvent click(Block block, GameMode mode, int boneMeal, boolean denied) {
        // The player stands on the clicked block, holding the bone meal.
        Player player = new Player(block.getLocation(), mode, new ItemStack(Material.BONE_MEAL, boneMeal));
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block);
        event.setCancelled(denied);
        server.getPluginManager().callEvent(event);
        return event;
    }

    @BeforeEach
    void start() throws Exception {
        logger.addHandler(logs);
        modrinth = new ModrinthServer();
        // Set before enable, so the update check asks the local server.
        System.setProperty("modrinth.api-base", modrinth.apiBase());
    }

    @AfterEach
    void stop() {
        modrinth.stop();
        // The logger is shared by name, so a handler left on it would collect later tests' logs.
        logger.removeHandler(logs);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.getScheduler().tick();
    }
}
