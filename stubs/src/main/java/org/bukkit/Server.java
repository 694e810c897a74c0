// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    OfflinePlayer getOfflinePlayer(UUID id);

    Player getPlayer(String name);

    World getWorld(String name);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();
}
