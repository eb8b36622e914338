// Stand-in for the Bukkit server API: static calls go to the one stand-in server.
package org.bukkit;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    /**
     * Replaces any earlier server; Bukkit's setServer refuses a second one.
     */
    static void setServer(Server newServer) { server = newServer; }

    public static Server getServer() { return server; }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static BlockData createBlockData(Material material) {
        return switch (material) {
            case WHEAT, BEETROOTS, CARROTS, POTATOES, MELON_STEM, PUMPKIN_STEM, COCOA, SWEET_BERRY_BUSH, NETHER_WART ->
                new Ageable(material);
            case VINE -> new MultipleFacing(material);
            case DISPENSER, DROPPER -> new Directional(material, BlockFace.NORTH);
            default -> new BlockData(material);
        };
    }
}
