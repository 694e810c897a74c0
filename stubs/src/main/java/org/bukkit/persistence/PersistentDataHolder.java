// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
