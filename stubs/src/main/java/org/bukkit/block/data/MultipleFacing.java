// Stand-in for the Bukkit server API: data of a block that touches several faces, such as a vine.
package org.bukkit.block.data;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class MultipleFacing extends BlockData {
    private Set<BlockFace> faces = EnumSet.noneOf(BlockFace.class);

    public MultipleFacing(Material material) { super(material); }

    public boolean hasFace(BlockFace face) { return faces.contains(face); }

    /**
     * Takes any face; Bukkit rejects one the block cannot have.
     */
    public void setFace(BlockFace face, boolean has) {
        if (has) faces.add(face);
        else faces.remove(face);
    }

    @Override
    public MultipleFacing clone() {
        MultipleFacing copy = (MultipleFacing) super.clone();
        copy.faces = EnumSet.copyOf(faces);
        return copy;
    }
}
