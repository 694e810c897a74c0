// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends PersistentDataHolder {
    UUID getUniqueId();

    Location getLocation();

    List<Entity> getNearbyEntities(double x, double y, double z);

    int getTicksLived();
}
