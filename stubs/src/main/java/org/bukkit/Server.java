// Stand-in for the Bukkit server API: a server made in code, with named worlds, a plug-in manager and a scheduler.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final String bukkitVersion;
    private final Map<String, World> worlds = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(String bukkitVersion, String... worldNames) {
        this.bukkitVersion = bukkitVersion;
        for (String name : worldNames) worlds.put(name, new World(name));
        Bukkit.setServer(this);
    }

    public World getWorld(String name) { return worlds.get(name); }

    public String getBukkitVersion() { return bukkitVersion; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }
}
