// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.entity.minecart;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.InventoryHolder;

public interface HopperMinecart extends Entity, InventoryHolder {
}
