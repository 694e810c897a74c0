// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.util;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

// Walks the line of sight from the eye in small steps, each block once.
public class BlockIterator implements Iterator<Block> {
    private final Iterator<Block> blocks;

    public BlockIterator(LivingEntity entity, int maxDistance) {
        Location eye = entity.getEyeLocation();
        double yaw = Math.toRadians(eye.getYaw()), pitch = Math.toRadians(eye.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        Set<Block> line = new LinkedHashSet<>();
        for (double t = 0; t <= maxDistance; t += 0.01) {
            line.add(new Location(eye.getWorld(), eye.getX() + dx * t, eye.getY() + dy * t, eye.getZ() + dz * t).getBlock());
        }
        blocks = line.iterator();
    }

    @Override
    public boolean hasNext() { return blocks.hasNext(); }

    @Override
    public Block next() { return blocks.next(); }
}
