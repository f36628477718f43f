// Stand-in for the Bukkit API's org.bukkit.plugin.Plugin (members the plug-in and bStats call).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    Server getServer();

    boolean isEnabled();

    String getName();

    void onEnable();

    void onDisable();
}
