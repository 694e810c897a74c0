// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    World getWorld();

    Location getLocation();

    Material getType();

    BlockData getBlockData();

    BlockState getState();

    Block getRelative(BlockFace face);
}
