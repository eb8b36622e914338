// Stand-in for the Bukkit server API: a player keeps the item in hand and what it was asked to hear and show.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class Player {
    private final Location location;
    private final GameMode gameMode;
    private ItemStack itemInHand;
    public final List<Sound> sounds = new ArrayList<>();
    public int swings;

    public Player(Location location, GameMode gameMode, ItemStack itemInHand) {
        this.location = location;
        this.gameMode = gameMode;
        this.itemInHand = itemInHand;
    }

    public Location getLocation() { return location; }

    public GameMode getGameMode() { return gameMode; }

    public ItemStack getItemInHand() { return itemInHand; }

    /**
     * Only records the sound; location, volume and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }

    public void swingMainHand() { swings++; }
}
