// Stand-in for the Bukkit server API: a dispenser's snapshot holds a copy of its inventory that update() writes back.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Dispenser extends BlockState {
    private final Inventory inventory;

    public Dispenser(Block block) {
        super(block);
        inventory = new Inventory(block.getWorld().inventories.getOrDefault(block.key(), new Inventory(9)));
    }

    public Inventory getInventory() { return inventory; }

    @Override
    public boolean update() {
        block.getWorld().inventories.put(block.key(), new Inventory(inventory));
        return true;
    }
}
