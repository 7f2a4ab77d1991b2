package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginManager: looks up and disables the server's plug-ins.
 */
public interface PluginManager{
    /** The loaded plug-in of that name, or null when none is loaded. */
    JavaPlugin getPlugin(String name);

    void disablePlugin(JavaPlugin plugin);
}
