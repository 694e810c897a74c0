// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.block;

public interface BlockState {
    Block getBlock();

    boolean update();
}
