// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
