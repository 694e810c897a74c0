// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.event;

// The cancellable events share this flag here; the server undoes what a cancelled event would do.
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
