/*
 * Plug-in entry point: onEnable writes the default config, builds the Configuration wrapper and
 * the Events listener and registers the listener. onCommand checks the /lock and /unlock forms and
 * hands each valid one to an Events method. It uses both fields, so it works only after onEnable
 * has run.
 */
package it.moro.smartlock;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SmartLock extends JavaPlugin {
    private Configuration config;
    private Events events;

    @Override
    public void onEnable() {
        // Runs before Configuration is built, so there is a config file to read on first start.
        saveDefaultConfig();
        config = new Configuration(this);
        events = new Events(this);
        Bukkit.getPluginManager().registerEvents(events, this);
    }

    public Configuration getPluginConfig() {
        return config;
    }

    // /lock, /unlock, /lock add|remove|addarea NAME, and the info panel's /lock add|remove NAME WORLD X Y Z fB2zP9jK.
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true for a non-player sender ends the command without the usage text.
        if (!(sender instanceof Player player)) return true;

        if (command.getName().equals("unlock")) {
            // Returning false makes the server print the command's usage, as for /unlock now.
            if (args.length > 0) return false;
            events.commandUnlock(player);
            return true;
        }

        if (args.length == 0) {
            events.commandLock(player);
            return true;
        }

        String line = String.join(" ", args);
        // Allows a player name alone, or the seven-argument form from the panel ending in the
        // fixed last token; add bob world 0 64 1 without that token fails.
        if (!line.matches("(add|remove|addarea) \\S+|(add|remove) \\S+ \\S+ -?\\d+ -?\\d+ -?\\d+ fB2zP9jK")) return false;

        Location loc = null;
        if (args.length == 7) {
            World world = Bukkit.getWorld(args[2]);
            if (world == null) return false;
            loc = new Location(world, Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]));
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(config.getString("messages.player-not-found"));
        } else if (args[0].equals("addarea")) {
            events.addPlayerArea(player, target);
        } else if (args[0].equals("add")) {
            events.addPlayer(player, target, loc);
        } else {
            events.removePlayer(player, target, loc);
        }
        return true;
    }
}
