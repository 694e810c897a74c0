// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit;

public enum Material {
    AIR, STONE, STICK, HOPPER_MINECART, CHEST, TRAPPED_CHEST, BARREL, SHULKER_BOX, RED_SHULKER_BOX, HOPPER
}
