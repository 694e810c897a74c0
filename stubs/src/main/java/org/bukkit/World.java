// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit;

import java.util.Collection;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.BoundingBox;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    Collection<Entity> getNearbyEntities(BoundingBox box);
}
