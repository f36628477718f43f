package com.jalsarel.kit.zcore.utils.yaml;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base for the YAML-backed saves: gives them the plugin and a way to read a file.
 */
public abstract class YamlUtils {
    protected final JavaPlugin plugin;

    protected YamlUtils(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A missing or unreadable file gives an empty configuration.
     */
    protected YamlConfiguration getConfig(File file) {
        return YamlConfiguration.loadConfiguration(file);
    }
}
