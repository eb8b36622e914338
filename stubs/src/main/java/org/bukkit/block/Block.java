// Stand-in for the Bukkit server API: a place in a world; its data lives in the world's map.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    List<Integer> key() { return List.of(x, y, z); }

    public World getWorld() { return world; }

    public Location getLocation() { return new Location(world, x, y, z); }

    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }

    public Block getRelative(BlockFace face) { return getRelative(face.modX, face.modY, face.modZ); }

    public Material getType() {
        BlockData data = world.blocks.get(key());
        return data == null ? Material.AIR : data.getMaterial();
    }

    public void setType(Material type) { setBlockData(Bukkit.createBlockData(type)); }

    /** A copy: changes to it reach the world only through setBlockData. */
    public BlockData getBlockData() {
        BlockData data = world.blocks.get(key());
        return data == null ? Bukkit.createBlockData(Material.AIR) : data.clone();
    }

    public void setBlockData(BlockData data) { world.blocks.put(key(), data.clone()); }

    /**
     * Ignores the physics flag, which Bukkit honours.
     */
    public void setBlockData(BlockData data, boolean applyPhysics) { setBlockData(data); }

    /**
     * A dropper gets a plain BlockState here; Bukkit gives it a Dropper state.
     */
    public BlockState getState() { return getType() == Material.DISPENSER ? new Dispenser(this) : new BlockState(this); }
}
