// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.block.data;

public interface BlockData {
}
