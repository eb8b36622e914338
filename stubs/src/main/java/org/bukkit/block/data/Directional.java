// Stand-in for the Bukkit server API: data of a block that faces one way.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Directional extends BlockData {
    private final BlockFace facing;

    public Directional(Material material, BlockFace facing) {
        super(material);
        this.facing = facing;
    }

    public BlockFace getFacing() { return facing; }
}
