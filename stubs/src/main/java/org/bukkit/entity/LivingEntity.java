// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;

public interface LivingEntity extends Entity {
    Location getEyeLocation();
}
