// Stand-in for the Bukkit server API: numbered slots of item stacks.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) { slots = new ItemStack[size]; }

    /** A copy whose stacks are copies too. */
    public Inventory(Inventory other) {
        this(other.getSize());
        for (int i = 0; i < slots.length; i++) {
            ItemStack item = other.slots[i];
            if (item != null) slots[i] = new ItemStack(item.getType(), item.getAmount());
        }
    }

    public int getSize() { return slots.length; }

    public ItemStack getItem(int slot) { return slots[slot]; }

    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
}
