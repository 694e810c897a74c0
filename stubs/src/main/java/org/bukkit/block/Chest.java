// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Chest extends TileState, InventoryHolder {
}
