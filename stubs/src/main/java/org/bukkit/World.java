// Stand-in for the Bukkit server API: a world keeps its blocks in a map (unset is AIR) and what it was asked to show.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    /** Block data and container contents by List.of(x, y, z). */
    public final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    public final Map<List<Integer>, Inventory> inventories = new HashMap<>();
    public final List<Item> drops = new ArrayList<>();
    /** The count of each particle burst. */
    public final List<Integer> particles = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item dropped = new Item(item);
        drops.add(dropped);
        return dropped;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        particles.add(count);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }
}
