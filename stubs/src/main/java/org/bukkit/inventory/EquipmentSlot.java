// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
