// Stand-in for the Bukkit server API.
package org.bukkit;

public enum Particle { HAPPY_VILLAGER }
