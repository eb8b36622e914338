// Stand-in for the Bukkit server API.
package org.bukkit;

public enum Sound { ITEM_BONE_MEAL_USE }
