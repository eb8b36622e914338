// Stand-in for the Bukkit server API: data of a block that ages.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Ageable extends BlockData {
    private int age;

    public Ageable(Material material) { super(material); }

    public int getAge() { return age; }

    public void setAge(int age) { this.age = age; }
}
