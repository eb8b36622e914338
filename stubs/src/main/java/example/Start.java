// Stand-in host: starts a stand-in server with world "world", loads the plug-in through its plugin.yml and runs two bone meal jobs.
package example;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Dispenser;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import modrinth.ModrinthServer;

public class Start {
    public static void main(String[] args) throws Exception {
        Server server = new Server("1.21.4-R0.1-SNAPSHOT", "world");
        World world = server.getWorld("world");
        ModrinthServer modrinth = new ModrinthServer();
        modrinth.addVersion("bonemealplus", "9.9.9", List.of("1.21.4"), List.of("paper"));
        System.setProperty("modrinth.api-base", modrinth.apiBase());
        CountDownLatch checked = new CountDownLatch(1);
        Logger.getLogger("BonemealPlus").addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getSourceClassName().endsWith("UpdateChecker") && !record.getMessage().startsWith("A new")) checked.countDown();
            }
        });
        JavaPlugin plugin = JavaPlugin.load(server, new File("target/server/plugins/BonemealPlus"));
        System.out.println("Enabled " + plugin.getDescription().getName() + " " + plugin.getDescription().getVersion());

        Block wheat = world.getBlockAt(0, 1, 0);
        wheat.setType(Material.WHEAT);
        Player player = new Player(wheat.getLocation().add(2, 0, 0), GameMode.SURVIVAL, new ItemStack(Material.BONE_MEAL, 16));
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, wheat));

        Block dispenser = world.getBlockAt(10, 1, 10);
        dispenser.setType(Material.DISPENSER);
        Dispenser state = (Dispenser) dispenser.getState();
        state.getInventory().setItem(0, new ItemStack(Material.BONE_MEAL, 4));
        state.update();
        Block cane = world.getBlockAt(10, 1, 9);
        cane.setType(Material.SUGAR_CANE);
        server.getPluginManager().callEvent(new BlockDispenseEvent(dispenser, new ItemStack(Material.BONE_MEAL, 1)));

        for (int i = 0; i < 5; i++) server.getScheduler().tick();
        System.out.println("Wheat age: 0 -> " + ((Ageable) wheat.getBlockData()).getAge()
            + "; bone meal in hand: 16 -> " + player.getItemInHand().getAmount());
        System.out.println("Sugar cane over the first block: " + cane.getRelative(0, 1, 0).getType()
            + "; bone meal in dispenser: 4 -> " + ((Dispenser) dispenser.getState()).getInventory().getItem(0).getAmount());
        System.out.println("Particle bursts: " + world.particles + "; sounds to the player: " + player.sounds + ", to the world: " + world.sounds);
        checked.await(10, TimeUnit.SECONDS);
        modrinth.stop();
    }
}
