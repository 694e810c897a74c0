// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final InventoryHolder left, right;

    public DoubleChest(InventoryHolder left, InventoryHolder right) {
        this.left = left;
        this.right = right;
    }

    public InventoryHolder getLeftSide() { return left; }

    public InventoryHolder getRightSide() { return right; }

    @Override
    public Inventory getInventory() {
        // Gives only a holder, not Bukkit's full double-chest inventory.
        return () -> this;
    }
}
