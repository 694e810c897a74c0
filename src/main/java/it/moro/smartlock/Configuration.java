/*
 * Read-only wrapper over the plug-in's loaded configuration: each getter passes a dotted path such
 * as messages.player-not-found straight to the FileConfiguration taken when it is built.
 */
package it.moro.smartlock;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class Configuration {
    private final FileConfiguration config;

    public Configuration(SmartLock plugin) {
        this.config = plugin.getConfig();
    }

    /**
     * A missing or non-numeric value gives whatever FileConfiguration returns for it; nothing
     * fails here.
     */
    public int getInt(String path) {
        return config.getInt(path);
    }

    public String getString(String path) {
        return config.getString(path);
    }

    public List<String> getStringList(String path) {
        return config.getStringList(path);
    }

    public boolean getBoolean(String path) {
        return config.getBoolean(path);
    }

    public double getDouble(String path) {
        return config.getDouble(path);
    }
}
