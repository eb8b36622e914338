/*
 * Extends bone meal on a Bukkit server. Right-clicking with bone meal in a listed world can grow
 * sugar cane, cactus, vines and the mapped crops, or drop a copy of a configured small flower.
 * Dispensers can grow nether wart, sugar cane and cactus, or place block items in front of them.
 * onEnable reads config.yml into fields, registers the listeners and starts a per-tick task.
 * Player growth is wrapped in Runnables that runGrowth either runs at once or queues for that
 * task. Each successful growth ends in playEffect, which shows particles, plays a sound and takes
 * one item from the player's hand.
 */
package com.garvinor.bonemealplus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Dispenser;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class BonemealPlus extends JavaPlugin implements Listener {

    /**
     * Set in onEnable, and null until the plugin is enabled.
     */
    private static BonemealPlus instance;

    public static BonemealPlus getInstance() {
        return instance;
    }
    
    /**
     * Filled by loadSmallFlowers; config names are upper-cased to match Material constants.
     */
    private Set<Material> smallFlowers = new HashSet<>();
    /**
     * Maps each crop material to the key stem used to build both allowed.<key> and
     * max-growth.<key>_age.
     */
    private final Map<Material, String> ageableMap = new HashMap<>();
    /**
     * Most settings are read from this object at each event rather than cached in fields.
     */
    private FileConfiguration cfg;
    /**
     * World names are stored lower-cased so lookups ignore case; an empty list turns the plugin
     * off in every world.
     */
    private final Set<String> enabledWorlds = new HashSet<>();
    /**
     * A FIFO filled by runGrowth and drained by the timer from startQueueProcessor, so tasks run
     * in click order.
     */
    private final Queue<Runnable> growthQueue = new LinkedList<>();
    /**
     * Cap on queued tasks run per tick; with 0 or less the loop runs no task.
     */
    private int maxPerTick;
    private boolean useQueue;

    private boolean aoeEnabled;
    private int aoeRadius;
    private boolean aoeFalloff;


    @Override
    public void onEnable() {
        // Assigned first so getInstance works for anything called below.
        instance = this;
        // saveDefaultConfig writes the bundled config.yml only if none exists, so getConfig then
        // returns the server's copy.
        saveDefaultConfig();
        cfg = getConfig();
        // These loaders must finish before registerEvents, since the handlers read the sets and
        // fields they fill.
        loadSmallFlowers();
        registerAgeable();
        loadWorlds();
        loadPerformance();
        loadAOE();
        startQueueProcessor();
        getServer().getPluginManager().registerEvents(this, this);
        // The update check runs asynchronously, so enabling does not wait on the network.
        new ModrinthUpdateChecker(
            this,
            "bonemealplus",
            "bukkit", "spigot", "paper", "purpur", "folia"
        ).check();

    }

    private void loadWorlds() {
        enabledWorlds.clear();
        for (String w : cfg.getStringList("worlds")) {
            enabledWorlds.add(w.toLowerCase());
        }
    }

    private void loadPerformance() {
        maxPerTick = cfg.getInt("performance.max-growth-per-tick", 50);
        useQueue = cfg.getBoolean("performance.queue-system", true);
    }

    private void loadAOE() {
        aoeEnabled = cfg.getBoolean("aoe-bonemeal.enabled", true);
        aoeRadius = cfg.getInt("aoe-bonemeal.radius", 3);
        aoeFalloff = cfg.getBoolean("aoe-bonemeal.falloff", true);
    }

    private void startQueueProcessor() {
        // Runs every tick, starting one tick after enabling. Draining at most maxPerTick tasks
        // spreads a large AOE click over several ticks: with radius 3 and no falloff, up to 123
        // blocks qualify, which at 50 per tick run as 50, 50 and 23.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            int processed = 0;
            while (!growthQueue.isEmpty() && processed < maxPerTick) {
                growthQueue.poll().run();
                processed++;
            }
        }, 1L, 1L);
    }

    private void runGrowth(Runnable task) {
        // A queued task runs after the event has returned, so its own setCancelled call no longer
        // affects the click; onBonemeal cancels the event up front instead.
        if (useQueue) {
            growthQueue.add(task);
        } else {
            task.run();
        }
    }

    private void loadSmallFlowers() {
        smallFlowers.clear();
        for (String s : cfg.getStringList("small-flowers")) {
            // Unknown names are logged and skipped rather than stopping the load.
            try { smallFlowers.add(Material.valueOf(s.toUpperCase())); }
            catch (IllegalArgumentException ignored) { getLogger().warning("Unknown flower in config.yml: " + s); }
        }
    }

    /**
     * Each value here must match the allowed.* and max-growth.*_age entries in config.yml.
     */
    private void registerAgeable() {
        ageableMap.put(Material.NETHER_WART, "nether_wart");
        ageableMap.put(Material.WHEAT, "wheat");
        ageableMap.put(Material.BEETROOTS, "beetroot");
        ageableMap.put(Material.CARROTS, "carrots");
        ageableMap.put(Material.POTATOES, "potatoes");
        ageableMap.put(Material.MELON_STEM, "melon_stem");
        ageableMap.put(Material.PUMPKIN_STEM, "pumpkin_stem");
        ageableMap.put(Material.COCOA, "cocoa");
        ageableMap.put(Material.SWEET_BERRY_BUSH, "sweet_berry_bush");
    }

    // ==== PLAYER BONEMEAL ====
    @EventHandler(ignoreCancelled = true)
    public void onBonemeal(PlayerInteractEvent event) {
        // Only right-clicks on a block count; air clicks and left clicks pass through untouched.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        if (event.getItem() == null || event.getItem().getType() != Material.BONE_MEAL) return;

        Block block = event.getClickedBlock();
        if (block == null) return;

        // Uses the lower-cased world name to match what loadWorlds stored.
        if (!enabledWorlds.contains(block.getWorld().getName().toLowerCase())) return;

        boolean handled;
        if (aoeEnabled) {
            handled = applyAOE(event, block);
        } else {
            handled = handleOriginalBonemeal(block, event);
        }

        // Cancelled only when some block took the bone meal, so on other blocks vanilla bone meal
        // behaviour still applies.
        if (handled) event.setCancelled(true);
    }

    /**
     * Visits every block in the cube of side 2*radius+1 around the centre and returns true if any
     * of them was accepted.
     */
    private boolean applyAOE(PlayerInteractEvent event, Block center) {
        int radius = aoeRadius;
        boolean anyHandled = false;
        // Only blocks within a sphere of the configured radius are treated.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block target = center.getRelative(x, y, z);
                    // Measured between block corners. For example, offset (2,2,1) gives exactly
                    // 3.0 and stays in for radius 3, while (2,2,2) gives about 3.46 and is
                    // skipped.
                    double dist = center.getLocation().distance(target.getLocation());
                    if (dist > radius) continue;
                    // With falloff, a block is kept with chance 1 - dist/(radius+1). For radius 3
                    // the centre always passes, distance 1 passes 75% of the time and distance 3
                    // passes only 25%.
                    if (aoeFalloff && Math.random() >= 1 - dist / (radius + 1)) continue;

                    // Every handled block goes through playEffect, which takes one bone meal away,
                    // so a single click can use up several items, and growth stops once none is left.
                    if (handleOriginalBonemeal(target, event)) anyHandled = true;
                }
            }
        }
        return anyHandled;
    }

    /**
     * Tries the block types in order and hands the first allowed match to runGrowth, returning
     * true at once even if the queued task later grows nothing.
     */
    private boolean handleOriginalBonemeal(Block block, PlayerInteractEvent event) {
        Material type = block.getType();

        if (type == Material.SUGAR_CANE && cfg.getBoolean("allowed.sugar_cane")) {
            runGrowth(() -> handleStackable(block, event, cfg.getInt("max-growth.sugar_cane_hg")));
            return true;
        }
        if (type == Material.CACTUS && cfg.getBoolean("allowed.cactus")) {
            runGrowth(() -> handleStackable(block, event, cfg.getInt("max-growth.cactus_hg")));
            return true;
        }
        if (type == Material.VINE && cfg.getBoolean("allowed.vine")) {
            runGrowth(() -> handleVines(block, event, cfg.getInt("max-growth.vine_length")));
            return true;
        }

        // Materials missing from ageableMap give null here and fall through to the flower check.
        String key = ageableMap.get(type);
        if (key != null && cfg.getBoolean("allowed." + key)) {
            runGrowth(() -> handleAgeable(block, event, cfg.getInt("max-growth." + key + "_age")));
            return true;
        }

        // Flowers are handled immediately instead of going through runGrowth.
        if (cfg.getBoolean("allowed.duplicate-small-flowers") && smallFlowers.contains(type) && event.getItem().getAmount() > 0) {
            // Drop an extra small flower
            World world = block.getWorld();
            // Drops the flower from the top centre of the block.
            Location loc = block.getLocation().add(0.5, 1.0, 0.5);
            Item dropped = world.dropItemNaturally(loc, new ItemStack(type, 1));

            // Add velocity
            Vector vel = dropped.getVelocity().multiply(0.1);
            vel.setY(0.2);
            vel.setX((new Random().nextDouble() - 0.5) * 0.2);
            vel.setZ((new Random().nextDouble() - 0.5) * 0.2);
            dropped.setVelocity(vel);

            playEffect(block, event.getPlayer(), event, true);
            event.setCancelled(true);
            return true;
        }

        return false;
    }

    /**
     * Measures the column the block belongs to, then places one block on top of it, with a chance
     * of placing a second.
     */
    private void handleStackable(Block block, PlayerInteractEvent event, int maxHeight) {
        if (event.getItem().getAmount() <= 0) return;
        int height = 1;
        Block temp = block.getRelative(BlockFace.DOWN);
        // Counting both ways lets a click on any segment measure the whole column; clicking the
        // middle of a 3-tall cane gives a height of 3.
        while (temp.getType() == block.getType()) { height++; temp = temp.getRelative(BlockFace.DOWN); }
        temp = block.getRelative(BlockFace.UP);
        while (temp.getType() == block.getType()) { height++; temp = temp.getRelative(BlockFace.UP); }

        // A maxHeight of -1 means there is no limit.
        if (maxHeight != -1 && height >= maxHeight) return;

        double luck = cfg.getDouble("growth-settings.bonemeal-luck");
        double superChance = cfg.getDouble("growth-settings.super-growth-chance");

        // bonemeal-luck is the chance that the click grows anything; with 0.6, about four clicks
        // in ten do nothing.
        if (Math.random() > luck) return;
        // The upward loop left temp on the block right over the top of the column.
        Block above = temp;
        // Growth needs air above the top, so a column capped by another block stays as it is.
        if (above.getType() != Material.AIR) return;

        above.setType(block.getType());

        if (Math.random() < superChance) {
            Block next = above.getRelative(BlockFace.UP);
            // The second block still respects the cap. With maxHeight 4 and height 2 it is placed,
            // making 4; with height 3 it is not.
            if (next.getType() == Material.AIR && (maxHeight == -1 || height + 1 < maxHeight)) next.setType(block.getType());
        }

        playEffect(block, event.getPlayer(), event, true);
        event.setCancelled(true);
    }

    /**
     * Raises the crop's age by one to three stages, capped at maxAge, or jumps straight to maxAge
     * in instant mode.
     */
    private void handleAgeable(Block block, PlayerInteractEvent event, int maxAge) {
        if (event.getItem().getAmount() <= 0) return;
        BlockData data = block.getBlockData();
        if (!(data instanceof Ageable ageable)) return;

        if (cfg.getBoolean("allowed.instant-bonemeal")) {
            // Instant mode has no age check, so a crop already at maxAge still plays the effect
            // and uses an item.
            ageable.setAge(maxAge);
            block.setBlockData(ageable);
        } else {
            int currentAge = ageable.getAge();
            if (currentAge >= maxAge) return;
            double luck = cfg.getDouble("growth-settings.bonemeal-luck");
            double superLuck = cfg.getDouble("growth-settings.super-growth-chance");
            // Each of the two rolls adds one more stage. For example, age 2 with both rolls
            // passing gives 5, which stays 5 under a maxAge of 7.
            int next = currentAge + 1;
            if (Math.random() < luck) next++;
            if (Math.random() < superLuck) next++;
            ageable.setAge(Math.min(maxAge, next));
            block.setBlockData(ageable);
        }

        playEffect(block, event.getPlayer(), event, true);
        event.setCancelled(true);
    }

    /**
     * Grows one new vine under the vine run that hangs below the clicked block, copying the
     * clicked block's side faces.
     */
    private void handleVines(Block block, PlayerInteractEvent event, int maxLength) {
        if (event.getItem().getAmount() <= 0) return;
        int length = 1;
        Block below = block.getRelative(BlockFace.DOWN);
        // Counts downward only, so clicking higher up a vine reports a shorter length than the
        // whole vine.
        while (below.getType() == Material.VINE) { length++; below = below.getRelative(BlockFace.DOWN); }

        if (maxLength != -1 && length >= maxLength) return;
        // below is now the first non-vine block under the run, and it must be air to take the new
        // vine.
        if (below.getType() != Material.AIR) return;

        BlockData aboveData = block.getBlockData();
        if (!(aboveData instanceof MultipleFacing aboveFacing)) return;

        MultipleFacing newVine = (MultipleFacing) Bukkit.createBlockData(Material.VINE);
        // Only the four side faces are copied, so the new piece attaches to the same sides as the
        // clicked vine.
        for (BlockFace face : List.of(BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST)) {
            if (aboveFacing.hasFace(face)) newVine.setFace(face, true);
        }

        // Passing true applies physics, so the server re-checks whether the vine can stay where it
        // is.
        below.setBlockData(newVine, true);
        playEffect(block, event.getPlayer(), event, true);
        event.setCancelled(true);
    }

    // ==== DISPENSER BONEMEAL ====
    @EventHandler(ignoreCancelled = true)
    public void onDispenserBonemeal(BlockDispenseEvent event) {
        // Handles bone meal fired at nether wart, sugar cane or cactus; any other target is
        // dispensed normally.
        if (!cfg.getBoolean("allowed.dispenser-bonemeal")) return;
        if (event.getItem().getType() != Material.BONE_MEAL) return;

        Block dispenser = event.getBlock();
        // Droppers fire this event too; they are left to drop the item.
        if (dispenser.getType() != Material.DISPENSER) return;
        if (!enabledWorlds.contains(dispenser.getWorld().getName().toLowerCase())) return;

        if (!(dispenser.getBlockData() instanceof Directional directional)) return;
        Block target = dispenser.getRelative(directional.getFacing());
        Material type = target.getType();

        if (type == Material.NETHER_WART && cfg.getBoolean("allowed.nether_wart")) {
            if (!(target.getBlockData() instanceof Ageable ageable)) return;
            int maxAge = cfg.getInt("max-growth.nether_wart_age");
            if (ageable.getAge() >= maxAge) return;
            // Cancelled so the dispenser does not also fire the item; consumeDispenserBonemeal
            // removes the bone meal instead.
            event.setCancelled(true);
            int min = ageable.getAge();
            // Picks an age from the current age to maxAge inclusive. Age 1 with a max of 3 gives
            // 1, 2 or 3, so a shot can leave the wart unchanged yet still use bone meal.
            ageable.setAge(new Random().nextInt(maxAge - min + 1) + min);
            target.setBlockData(ageable);
            consumeDispenserBonemeal(dispenser);
            playEffect(target, null, null, false);
            return;
        }

        if ((type == Material.SUGAR_CANE && cfg.getBoolean("allowed.sugar_cane")) ||
            (type == Material.CACTUS && cfg.getBoolean("allowed.cactus"))) {
            int maxHeight = cfg.getInt("max-growth." + (type == Material.SUGAR_CANE ? "sugar_cane_hg" : "cactus_hg"));
            int height = 1;
            Block above = target.getRelative(BlockFace.UP);
            // Unlike the player path, this height counts only the target and the blocks above it.
            while (above.getType() == type) { height++; above = above.getRelative(BlockFace.UP); }
            if (maxHeight != -1 && height >= maxHeight) return;
            if (above.getType() == Material.AIR) {
                above.setType(type);
                event.setCancelled(true);
                consumeDispenserBonemeal(dispenser);
                playEffect(target, null, null, false);
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDispenserPlant(BlockDispenseEvent event) {
        // Places any block item, not just plants, when the spot in front is air. Bone meal is not
        // a block item, so this handler and the bone meal one never both act on one shot.
        if (!cfg.getBoolean("allowed.dispenser-plant")) return;

        Block dispenser = event.getBlock();
        if (dispenser.getType() != Material.DISPENSER) return;
        if (!enabledWorlds.contains(dispenser.getWorld().getName().toLowerCase())) return;

        if (!(dispenser.getBlockData() instanceof Directional directional)) return;

        ItemStack item = event.getItem();
        Material mat = item.getType();

        // only allow items that can be placed as blocks
        if (!mat.isBlock()) return;

        Block target = dispenser.getRelative(directional.getFacing());
        if (target.getType() != Material.AIR) return;

        // Place plant
        event.setCancelled(true);
        target.setType(mat);

        // Consume item
        consumeOneItem((Dispenser) dispenser.getState(), mat);
    }

    /**
     * Takes one bone meal from the first slot that holds it, then writes the change back with
     * update.
     */
    private void consumeDispenserBonemeal(Block dispenserBlock) {
        if (!(dispenserBlock.getState() instanceof Dispenser dispenser)) return;
        Inventory inv = dispenser.getInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() == Material.BONE_MEAL) {
                item.setAmount(item.getAmount() - 1);
                // An emptied stack is cleared from its slot rather than left at zero.
                if (item.getAmount() <= 0) inv.setItem(i, null);
                dispenser.update();
                return;
            }
        }
    }

    private void consumeOneItem(Dispenser dispenser, Material mat) {
        Inventory inv = dispenser.getInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() == mat) {
                item.setAmount(item.getAmount() - 1);
                if (item.getAmount() <= 0) inv.setItem(i, null);
                dispenser.update();
                return;
            }
        }
    }

    // ==== EFFECTS ====
    @SuppressWarnings("deprecation")
    private void playEffect(Block target, Player player, PlayerInteractEvent event, boolean consumeItem) {
        // Shared feedback for each successful growth: particles, sound, a hand swing and, outside
        // creative mode, one item taken from the player's stack.
        Random r = new Random();

        int pmin = cfg.getInt("particle-settings.particle-min");
        int pmax = cfg.getInt("particle-settings.particle-max");

        if (cfg.getBoolean("particle-settings.particle-enabled")) {
            Location loc = target.getLocation().add(0.5, 0.8, 0.5);
            Particle particle = Particle.valueOf(cfg.getString("particle-settings.particle-type"));
            // The particle count is random from particle-min to particle-max inclusive; settings
            // of 5 and 15 give one of 11 counts.
            target.getWorld().spawnParticle(particle, loc, r.nextInt(pmax - pmin + 1) + pmin, 0.45, 0.6, 0.45, 0.02);
        }

        if (cfg.getBoolean("bonemeal-sound.sound-enabled")) {
            Sound sound = Sound.valueOf(cfg.getString("bonemeal-sound.sound-type"));
            float volume = (float) cfg.getDouble("bonemeal-sound.sound-volume");
            float pitch = (float) cfg.getDouble("bonemeal-sound.sound-pitch");
            // A player hears the sound at their own position; dispenser growth has no player, so
            // the sound plays at the block.
            if (player != null) player.playSound(player.getLocation(), sound, volume, pitch);
            else target.getWorld().playSound(target.getLocation(), sound, volume, pitch);
        }

        if (player != null) player.swingMainHand();

        // Creative players keep their bone meal, and dispenser calls pass consumeItem as false
        // because they remove their own item.
        if (consumeItem && player != null && event != null && player.getGameMode() != GameMode.CREATIVE) {
            event.getItem().setAmount(event.getItem().getAmount() - 1);
        }
    }
}
