// Stand-in for the Bukkit API's org.bukkit.configuration.ConfigurationOptions.
package org.bukkit.configuration;

public class ConfigurationOptions {

    private boolean copyDefaults;

    protected ConfigurationOptions() {
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    /** When on, defaults count as set and saving writes those that are not set. */
    public ConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
