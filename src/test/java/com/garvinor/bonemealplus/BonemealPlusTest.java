package com.garvinor.bonemealplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.junit.jupiter.api.Test;

class BonemealPlusTest extends PluginTest {
    static int age(Block block) {
        return ((Ageable) block.getBlockData()).getAge();
    }

    @Test
    void loadsThroughPluginYmlAndGrowsWheat() throws Exception {
        enable();
        assertTrue(new File(dataFolder, "config.yml").isFile());
        Block wheat = place(0, 1, 0, Material.WHEAT);
        click(wheat, GameMode.SURVIVAL);
        ticks(2);
        assertTrue(age(wheat) > 0);
    }
}
