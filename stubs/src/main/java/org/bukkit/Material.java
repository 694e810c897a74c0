// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit;

public enum Material {
    AIR(false), WATER(false), STONE(true), STICK(false), HOPPER_MINECART(false), CHEST(true), TRAPPED_CHEST(true),
    BARREL(true), SHULKER_BOX(true), RED_SHULKER_BOX(true), HOPPER(true);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    // A block that can be stood on: not air, a fluid or an item.
    public boolean isSolid() { return solid; }
}
