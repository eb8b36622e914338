/*
 * Drives the plug-in through PluginTest's enable, place, click and ticks helpers and asserts on
 * block ages and types, dispenser inventories, logged messages and the recorded sounds and
 * particles. Each enable builds a new server and world and writes its path/value pairs over the
 * default config, so a test that enables twice starts its second part on empty ground. Queued
 * growth shows only after ticks runs the scheduler.
 */
package com.garvinor.bonemealplus;

import static org.bukkit.GameMode.CREATIVE;
import static org.bukkit.GameMode.SURVIVAL;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.function.BiPredicate;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Dispenser;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class BonemealPlusTest extends PluginTest {
    /**
     * Most tests set this to false so a click treats only the clicked block; the area test keeps
     * the default and sees a sphere grow.
     */
    static final String AREA = "aoe-bonemeal.enabled";

    /**
     * Throws ClassCastException unless the block's data is Ageable; air and sugar cane, for
     * example, get plain data.
     */
    static int age(Block block) {
        return ((Ageable) block.getBlockData()).getAge();
    }

    static void setAge(Block block, int age) {
        // getBlockData returns a copy, so the new age reaches the world only through setBlockData
        // below.
        Ageable data = (Ageable) block.getBlockData();
        data.setAge(age);
        block.setBlockData(data);
    }

    static Inventory inventory(Block dispenser) {
        return ((Dispenser) dispenser.getState()).getInventory();
    }

    /**
     * Stocks slot 0 with stock items, then fires a dispense event for one of them; a dropper's
     * state is no Dispenser, so its inventory stays empty.
     */
    BlockDispenseEvent dispense(Block dispenser, Material type, int stock) {
        if (dispenser.getState() instanceof Dispenser state) {
            state.getInventory().setItem(0, new ItemStack(type, stock));
            state.update();
        }
        BlockDispenseEvent event = new BlockDispenseEvent(dispenser, new ItemStack(type, 1));
        server.getPluginManager().callEvent(event);
        return event;
    }

    @Test
    void loadsThroughPluginYmlAndGrowsWheat() throws Exception {
        enable();
        assertTrue(new File(dataFolder, "config.yml").isFile());
        Block wheat = place(0, 1, 0, WHEAT);
        click(wheat, SURVIVAL, 64, true);
        ticks(2);
        assertEquals(0, age(wheat));
        click(wheat, SURVIVAL);
        ticks(2);
        assertTrue(age(wheat) > 0);
    }

    @Test
    void cropsGrowUpToTheirMaxAgeAndInstantModeSetsIt() throws Exception {
        // With luck and super-growth at 1.0 the age 0 wheat is expected at 3, while the age 6 one
        // stops at 7, wheat's maximum, rather than 9.
        enable(AREA, false, "growth-settings.bonemeal-luck", 1.0, "growth-settings.super-growth-chance", 1.0);
        Block young = place(0, 1, 0, WHEAT);
        Block old = place(5, 1, 0, WHEAT);
        setAge(old, 6);
        click(young, SURVIVAL);
        click(old, SURVIVAL);
        ticks(1);
        assertEquals(3, age(young));
        assertEquals(7, age(old));

        enable(AREA, false, "allowed.instant-bonemeal", true);
        Block wheat = place(0, 1, 0, WHEAT);
        click(wheat, SURVIVAL);
        ticks(1);
        assertEquals(7, age(wheat));
    }

    @Test
    void caneAndCactusGrowAtTheTopOfTheirColumnBelowTheirMaxHeight() throws Exception {
        enable(AREA, false, "growth-settings.bonemeal-luck", 1.0, "growth-settings.super-growth-chance", 0.0);
        Block cane = place(0, 1, 0, SUGAR_CANE);
        place(0, 2, 0, SUGAR_CANE);
        Block cactus = place(5, 1, 0, CACTUS);
        place(5, 2, 0, CACTUS);
        place(5, 3, 0, CACTUS);
        // The cane column is two blocks and is expected to gain a third at y 3 although its bottom
        // was clicked; the three-block cactus column gains none.
        click(cane, SURVIVAL);
        click(cactus, SURVIVAL);
        ticks(1);
        assertEquals(SUGAR_CANE, world.getBlockAt(0, 3, 0).getType());
        assertEquals(AIR, world.getBlockAt(5, 4, 0).getType());
    }

    @Test
    void vinesGrowUnderTheLowestVineWithTheClickedSideFacesUpToTheirLength() throws Exception {
        enable(AREA, false, "max-growth.vine_length", 3);
        MultipleFacing faces = (MultipleFacing) Bukkit.createBlockData(VINE);
        faces.setFace(BlockFace.NORTH, true);
        faces.setFace(BlockFace.UP, true);
        // The clicked top vine touches NORTH and UP; the one below has no faces, as setType gives
        // a vine with none.
        Block top = world.getBlockAt(0, 5, 0);
        top.setBlockData(faces);
        place(0, 4, 0, VINE);
        click(top, SURVIVAL);
        ticks(1);
        MultipleFacing grown = (MultipleFacing) world.getBlockAt(0, 3, 0).getBlockData();
        assertTrue(grown.hasFace(BlockFace.NORTH));
        assertFalse(grown.hasFace(BlockFace.UP));
        // The column now spans y 5 down to y 3, three blocks, which reaches vine_length 3, so a
        // second click adds nothing.
        click(top, SURVIVAL);
        ticks(1);
        assertEquals(AIR, world.getBlockAt(0, 2, 0).getType());
    }

    @Test
    void smallFlowersDropOneMoreAndUnknownNamesAreSkipped() throws Exception {
        enable(AREA, false, "small-flowers", List.of("poppy", "no_such_flower"));
        assertTrue(click(place(0, 1, 0, POPPY), SURVIVAL).isCancelled());
        assertEquals(1, world.drops.size());
        assertEquals(POPPY, world.drops.get(0).getItemStack().getType());
        assertTrue(messages.contains("Unknown flower in config.yml: no_such_flower"));
    }

    /** Clicks the middle of a cube of wheat with this much bone meal and returns how many crops grew, checking each with the rule. */
    int clickAmidWheat(int radius, int boneMeal, BiPredicate<Integer, Boolean> rule) {
        // Fills a cube of side 2 × radius + 1 around the origin; setType gives fresh data, so
        // wheat from an earlier call starts again at age 0.
        for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++) place(x, y, z, WHEAT);
        click(world.getBlockAt(0, 0, 0), SURVIVAL, boneMeal, false);
        ticks(1);
        int grown = 0;
        for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++) {
            boolean older = age(world.getBlockAt(x, y, z)) > 0;
            // The rule gets the squared distance from the click, e.g. 2 for (1,1,0); the message
            // names the crop that failed.
            assertTrue(rule.test(x * x + y * y + z * z, older), x + "," + y + "," + z);
            if (older) grown++;
        }
        return grown;
    }

    @Test
    void areaTreatsTheSphereAroundTheClickedBlockAndFarOnesLessWithFalloff() throws Exception {
        enable("aoe-bonemeal.falloff", false, "aoe-bonemeal.radius", 1);
        // Radius 1 without falloff: 64 bone meal should grow exactly the crops at squared distance
        // 0 or 1, the centre and its six neighbours, 7 in all.
        assertEquals(7, clickAmidWheat(1, 64, (squared, older) -> older == squared <= 1));
        assertEquals(1, clickAmidWheat(1, 1, (squared, older) -> squared <= 1 || !older));

        // 33 crops lie within radius 2; with falloff the clicked one always grows and all of them hardly ever.
        enable("aoe-bonemeal.radius", 2);
        // No crop with squared distance above 4, such as (2,1,0) at 5, may grow; inside the
        // radius, away from the centre, either outcome passes.
        assertTrue(clickAmidWheat(2, 64, (squared, older) -> squared > 4 ? !older : squared > 0 || older) < 33);
    }

    @Test
    void queueRunsAtMostMaxGrowthPerTickAndOffGrowsAtOnce() throws Exception {
        enable(AREA, false, "performance.max-growth-per-tick", 1);
        Block first = place(0, 1, 0, WHEAT);
        Block second = place(5, 1, 0, WHEAT);
        click(first, SURVIVAL);
        click(second, SURVIVAL);
        // One growth per tick: after two clicks neither crop has grown before a tick, the first
        // tick grows the first click's crop and the next tick the second.
        assertEquals(0, age(first));
        ticks(1);
        assertTrue(age(first) > 0);
        assertEquals(0, age(second));
        ticks(1);
        assertTrue(age(second) > 0);

        enable(AREA, false, "performance.queue-system", false);
        Block wheat = place(0, 1, 0, WHEAT);
        click(wheat, SURVIVAL);
        assertTrue(age(wheat) > 0);
    }

    @Test
    void onlyListedWorldsAndTheEffectsOfAClick() throws Exception {
        // The list holds "WORLD" while the world is named "world", yet clicks there are expected
        // to take effect despite the case; "elsewhere" is not listed.
        enable(AREA, false, "worlds", List.of("WORLD"));
        Block wheat = place(0, 1, 0, WHEAT);
        PlayerInteractEvent survival = click(wheat, SURVIVAL);
        PlayerInteractEvent creative = click(wheat, CREATIVE);
        ticks(1);
        assertTrue(survival.isCancelled());
        // The survival click should use one of 64 bone meal, the creative click none.
        assertEquals(63, survival.getItem().getAmount());
        assertEquals(64, creative.getItem().getAmount());
        assertEquals(List.of(Sound.ITEM_BONE_MEAL_USE), survival.getPlayer().sounds);
        assertTrue(world.sounds.isEmpty());
        int particles = world.particles.get(0);
        assertTrue(particles >= 5 && particles <= 15, "particles: " + particles);

        Block elsewhere = server.getWorld("elsewhere").getBlockAt(0, 1, 0);
        elsewhere.setType(WHEAT);
        assertFalse(click(elsewhere, SURVIVAL).isCancelled());
        ticks(1);
        assertEquals(0, age(elsewhere));
    }

    @Test
    void dispensersGrowWartAndCaneAndPlaceBlockItems() throws Exception {
        enable("allowed.dispenser-plant", true);
        Block dispenser = place(0, 1, 0, DISPENSER);
        // New dispensers face NORTH, toward negative z, so (0,1,-1) is the block in front.
        Block wart = place(0, 1, -1, NETHER_WART);
        setAge(wart, 2);
        assertTrue(dispense(dispenser, BONE_MEAL, 2).isCancelled());
        assertTrue(age(wart) >= 2 && age(wart) <= 3);
        assertEquals(1, inventory(dispenser).getItem(0).getAmount());

        // Re-placing (0,1,-1) turns the wart into cane; once the last bone meal is used, slot 0 is
        // expected to be null.
        place(0, 1, -1, SUGAR_CANE);
        place(0, 2, -1, SUGAR_CANE);
        dispense(dispenser, BONE_MEAL, 1);
        assertEquals(SUGAR_CANE, world.getBlockAt(0, 3, -1).getType());
        assertNull(inventory(dispenser).getItem(0));

        Block planter = place(5, 1, 0, DISPENSER);
        // A poppy is placed in front rather than dispensed, using one of the two.
        assertTrue(dispense(planter, POPPY, 2).isCancelled());
        assertEquals(POPPY, world.getBlockAt(5, 1, -1).getType());
        assertEquals(1, inventory(planter).getItem(0).getAmount());
        world.getBlockAt(5, 1, -1).setType(AIR);
        assertFalse(dispense(planter, BONE_MEAL, 1).isCancelled());
        assertEquals(AIR, world.getBlockAt(5, 1, -1).getType());

        // Droppers are left to drop what they hold.
        Block dropper = place(9, 1, 0, DROPPER);
        place(9, 1, -1, SUGAR_CANE);
        // dispense cannot stock a dropper, so these checks rest on the event and the blocks in
        // front alone.
        assertFalse(dispense(dropper, BONE_MEAL, 1).isCancelled());
        assertEquals(AIR, world.getBlockAt(9, 2, -1).getType());
        world.getBlockAt(9, 1, -1).setType(AIR);
        assertFalse(dispense(dropper, POPPY, 1).isCancelled());
        assertEquals(AIR, world.getBlockAt(9, 1, -1).getType());
    }
}
