// Stand-in for the Bukkit API's org.bukkit.configuration.Configuration.
package org.bukkit.configuration;

/** A root section with defaults and options. */
public interface Configuration extends ConfigurationSection {

    /** The configuration holding the defaults, or null when none was added. */
    Configuration getDefaults();

    ConfigurationOptions options();
}
