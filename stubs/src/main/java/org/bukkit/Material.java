// Stand-in for the Bukkit server API: the materials that the plug-in and its config name.
package org.bukkit;

public enum Material {
    AIR, DISPENSER, DROPPER, BONE_MEAL(false),
    WHEAT, BEETROOTS, CARROTS, POTATOES, MELON_STEM, PUMPKIN_STEM, COCOA, SWEET_BERRY_BUSH, NETHER_WART,
    SUGAR_CANE, CACTUS, VINE,
    DANDELION, POPPY, BLUE_ORCHID, ALLIUM, AZURE_BLUET, RED_TULIP, ORANGE_TULIP, WHITE_TULIP, PINK_TULIP,
    OXEYE_DAISY, CORNFLOWER, LILY_OF_THE_VALLEY;

    private final boolean block;

    Material() { this(true); }

    Material(boolean block) { this.block = block; }

    public boolean isBlock() { return block; }
}
