// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent extends Event {
    private final Inventory inventory;
    private final HumanEntity player;

    public InventoryOpenEvent(Inventory inventory, HumanEntity player) {
        this.inventory = inventory;
        this.player = player;
    }

    public Inventory getInventory() { return inventory; }

    public HumanEntity getPlayer() { return player; }
}
